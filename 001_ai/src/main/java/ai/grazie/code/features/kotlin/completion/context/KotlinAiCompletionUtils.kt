/*
 * Finds candidate context files for Kotlin code completion, either from the directories of the
 * current file's package or from what its imports resolve to. collectNearbyFiles needs package
 * directories first, which it gets from findPackageDirs. findPackageDirs first tries a path-based
 * directory search and falls back to a text search for the package directive. It then bounds the
 * results by count and timeout and ties them to packageCache under the package name.
 * collectImportedFiles builds a KotlinImportsResolver over the same providers and cache and runs
 * it for each package group produced by groupImportsByPackage.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.model.traverseAllProjectDirectoriesFrom
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlin.time.Duration

/**
 * Holds no state of its own; every provider, the shared package cache and the search limits are
 * passed in by the caller on each call.
 */
object KotlinAiCompletionUtils {
    /**
     * Collects nearby files for the provided source file path: files from the directories of the same package,
     * optionally extended by walking the project directory hierarchy.
     */
    suspend fun <Path> collectNearbyFiles(
        fileAddress: Path,
        walkDirsHierarchy: Boolean,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        workspaceProvider: WorkspaceProvider<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        packageCache: SuspendableCache<String, @JvmSuppressWildcards List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> {
        // Without a parent directory there is nowhere to look, so an empty flow is returned before
        // any package lookup or search runs.
        val currentDir = fs.parent(fileAddress) ?: return emptyFlow()
        val packageName = packageProvider.getPackageName(fileAddress)
        val samePackageDirs = when (packageName) {
            // A file with no package name is treated as if its own directory were the only
            // location of its package.
            null -> flowOf(currentDir)
            else -> KotlinAiCompletionUtilsClosure2(
                findPackageDirs(
                    currentAddress = fileAddress,
                    packageName = packageName,
                    fs = fs,
                    textSearchProviderPlain = textSearchProviderPlain,
                    fileSearch = fileSearch,
                    packageProvider = packageProvider,
                    packageCache = packageCache,
                    searchEverywhereLimit = searchEverywhereLimit,
                    searchEverywhereTimeout = searchEverywhereTimeout,
                ),
                currentDir,
            ).onStart(KotlinAiCompletionUtilsCollectNearbyFilesSamePackageDirsClosure2(currentDir))
        }
        // When walking the hierarchy, toList collects samePackageDirs completely first, so every
        // package search must finish before traversal starts. Without walking, the directories
        // stay a lazy flow.
        val nearbyDirs = when (walkDirsHierarchy) {
            true -> traverseAllProjectDirectoriesFrom(samePackageDirs.toList(), fs, workspaceProvider)
            false -> samePackageDirs
        }
        // flatMapConcat lists the files of one directory fully before moving to the next, so files
        // keep the directory order. The outer wrappers also receive workspaceProvider and the
        // source fileAddress.
        return KotlinAiCompletionUtilsClosure4(
            KotlinAiCompletionUtilsClosure3(
                nearbyDirs.flatMapConcat(KotlinAiCompletionUtilsCollectNearbyFilesClosure3(fs)),
                workspaceProvider,
            ),
            fileAddress,
        )
    }

    /**
     * Collects files that the imports of the provided file resolve to.
     */
    suspend fun <Path> collectImportedFiles(
        languageProvider: LanguageProvider<Path>,
        fileAddress: Path,
        excludingPackage: String? = null,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        textSearchProviderRegex: TextSearchProvider.Regex<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        importsProvider: ImportsProvider<Path>,
        packageCache: SuspendableCache<String, @JvmSuppressWildcards List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> {
        // The imports provider is checked before the resolver is built, so inapplicable files cost
        // no resolver construction.
        if (!importsProvider.isApplicable(fileAddress)) {
            return emptyFlow()
        }

        // A new resolver is built on each call, but it shares packageCache, so package directory
        // lookups can be reused across calls.
        val importsResolver = KotlinImportsResolver(
            languageProvider = languageProvider,
            fs = fs,
            textSearchProviderPlain = textSearchProviderPlain,
            textSearchProviderRegex = textSearchProviderRegex,
            fileSearch = fileSearch,
            packageProvider = packageProvider,
            packageCache = packageCache,
            configuration = KotlinImportsResolver.Configuration(
                searchEverywhereLimit = searchEverywhereLimit,
                searchEverywhereTimeout = searchEverywhereTimeout,
            )
        )

        if (!importsResolver.isApplicable(fileAddress)) {
            return emptyFlow()
        }

        // groupImportsByPackage collects the whole import flow into a map before anything is
        // resolved. flatMapMerge then handles package entries concurrently, so the output order
        // need not follow import order.
        return KotlinAiCompletionUtilsClosure(
            groupImportsByPackage(importsProvider.collectImports(fileAddress))
                .entries.asFlow(),
            excludingPackage,
        )
            .flatMapMerge(transform = KotlinAiCompletionUtilsCollectImportedFilesClosure3(importsResolver, fileAddress))
    }

    /**
     * Resolves the directories that hold packageName, returning at most searchEverywhereLimit
     * paths and stopping once searchEverywhereTimeout passes.
     */
    internal suspend fun <Path> findPackageDirs(
        currentAddress: Path,
        packageName: String,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
        packageCache: SuspendableCache<String, List<Path>>,
        searchEverywhereLimit: Int,
        searchEverywhereTimeout: Duration,
    ): Flow<Path> {
        // try FileSearchProvider first; if it returns `null` - fall back to the text search
        val strategy1: Flow<Path> = findPackageDirsByFilePathSearch(currentAddress, packageName, 50, fs, fileSearch, packageProvider)
            ?: findPackageDirsByPackageDirectiveTextSearch(packageName, fs, textSearchProviderPlain, packageProvider)

        // take caps the count before takeUntilTimeout caps the time. cachedIn receives
        // packageCache with packageName as the key, so the cache is keyed per package, not per
        // file.
        return strategy1
            .take(searchEverywhereLimit)
            .takeUntilTimeout(searchEverywhereTimeout)
            .cachedIn(packageCache, packageName)
    }

    /**
     * Attempts to find package directories based on similarity between the current file path and its declared package name.
     *
     * The trailing components of the current file's package that don't match the trailing components of its directory
     * path are counted as imaginary packages; that many leading components are dropped from the searched package name,
     * and the remaining components are searched as a directory path.
     *
     * Returns `null` if the current file has no parent directory or no components are left to search.
     */
    suspend fun <Path> findPackageDirsByFilePathSearch(
        currentAddress: Path,
        packageName: String,
        limit: Int,
        fs: FileSystemProvider.ReadOnly<Path>,
        fileSearch: FileSearchProvider<Path>,
        packageProvider: PackageProvider<Path>,
    ): Flow<Path>? {
        // Returning null here makes findPackageDirs fall back to the package-directive text
        // search.
        val currentDirAddress = fs.parent(currentAddress) ?: return null
        val currentPackageName = packageProvider.getPackageName(currentAddress)
        // A file without a package gives an empty list, so originalMaxShift and the shift are both
        // 0 and packageName is searched whole.
        val currentPackageComponents = currentPackageName?.split('.').orEmpty()
        val originalMaxShift = currentPackageComponents.size

        // Example: file in dir …/src/main/kotlin/foo with package com.acme.foo. The reversed
        // package [foo, acme, com] and the reversed dir [foo, kotlin, main, …] match only at foo,
        // so the length is 1.
        val packageCommonSuffixLength = currentPackageComponents.asReversed()
            .zip(currentDirAddress.components(fs).asReversed())
            .takeWhile { (c, d) -> c == d }
            .size

        // Continuing the example, shift = 3 - 1 = 2: the two leading components com and acme have
        // no matching directories.
        val shift = originalMaxShift - packageCommonSuffixLength

        // With shift 2, searching com.acme.util drops com and acme and leaves [util]. A package
        // with no more than shift components leaves nothing, so the method returns null.
        val targetDirComponents = packageName.split('.')
            .drop(shift)
            .ifEmpty { return null }

        // Directory hits from searchFiles, capped at limit, are passed on with fs and
        // targetDirComponents, and duplicates are then removed.
        return KotlinAiCompletionUtilsFindPackageDirsByFilePathSearchInlinedFilterClosure(
            fileSearch.searchFiles(
                query = targetDirComponents,
                type = FileSearchProvider.Type.Directories,
                limit = limit,
            ),
            fs,
            targetDirComponents,
        )
            .distinct()
    }

    /**
     * Finds package directories by searching all text for the package directive, for when the
     * path-based search returns null.
     */
    suspend fun <Path> findPackageDirsByPackageDirectiveTextSearch(
        packageName: String,
        fs: FileSystemProvider.ReadOnly<Path>,
        textSearchProviderPlain: TextSearchProvider.Plain<Path>,
        packageProvider: PackageProvider<Path>,
    ): Flow<Path> {
        val paths = with(TextSearchProvider) {
            // A plain match on this string can also hit longer packages such as com.acme.util when
            // searching com.acme, so matching paths are passed on with packageProvider and
            // packageName rather than used directly.
            textSearchProviderPlain.searchEverywhere("package $packageName")
                .distinctPaths()
        }
        return KotlinAiCompletionUtilsFindPackageDirsByPackageDirectiveTextSearchInlinedMapNotNullClosure(
            KotlinAiCompletionUtilsFindPackageDirsByPackageDirectiveTextSearchInlinedFilterClosure(
                paths,
                packageProvider,
                packageName,
            ),
            fs,
        )
            .distinct()
    }

    /**
     * Groups imports by package, mapping each package name to its distinct imported declaration names.
     */
    internal suspend fun groupImportsByPackage(importDirectives: Flow<ImportedQualifiedName>): Map<String, List<String>> =
        KotlinAiCompletionUtilsGroupImportsByPackageInlinedMapNotNullClosure(importDirectives).toList()
            .groupBy({ it.first }, { it.second })
            .mapValues { it.value.distinct() }

    /**
     * Detects a potential package name and a potential class declaration name from the provided imported qualified name.
     *
     * e.g. for `import java.util.Locale` will return `java.util` package name and `Locale` declaration name.
     */
    internal fun extractPackageAndDeclaration(iqn: ImportedQualifiedName): Pair<String, String>? {
        // Leading segments that start with a lowercase letter form the package, so [java, util,
        // Locale] gives [java, util]. A source whose first segment starts with an uppercase letter
        // has no package and yields null.
        val packageSegments = iqn.source.takeWhile { it.first().isLowerCase() }
            .ifEmpty { return null }
        val packageName = packageSegments.joinToString(".")
        // A null name yields null even when source itself contains an uppercase declaration
        // segment.
        val name = iqn.name ?: return null

        // either the original declaration or the aliased one
        val declarationName = iqn.source.drop(packageSegments.size)
            .firstOrNull { it.first().isUpperCase() }
            ?: name.takeIf { it.isNotEmpty() && it.first().isUpperCase() }
            ?: return null

        // Example: a lowercase function import with source [kotlin, collections, listOf] and name
        // listOf has no uppercase segment after the package. Its name is lowercase too, so the
        // result is null.
        return packageName to declarationName
    }
}
