package ai.grazie.code.features.java.completion.context

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.components
import ai.grazie.code.files.model.listDirectoryFiles
import ai.grazie.code.files.model.search.FileSearchProvider
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.files.model.traverseAllProjectDirectoriesFrom
import ai.grazie.code.features.common.completion.cachedIn
import ai.grazie.code.features.common.completion.distinct
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.cache.SuspendableCache
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapConcat
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.toList
import kotlin.time.Duration

/**
 * This utility object provides functions related to collecting Java-specific information related to AI completion.
 *
 * The functions work on top of the file system abstraction, see [ai.koog.rag.base.files].
 */
object JavaAiCompletionUtils {

  /**
   * Collects **nearby** files for the given [fileAddress].
   * The word *nearby* is used to define the concept of a group of files that are semantically close to the current
   * file. It consists of two parts:
   *  - files from the directories of the same package (see [findPackageDirs]);
   *  - if [walkDirsHierarchy] is `true`, files from the directories returned by
   *    [traverseAllProjectDirectoriesFrom] for those package directories.
   * The file [fileAddress] itself is excluded from the result.
   */
  suspend fun <Path> collectNearbyFiles(
    fileAddress: Path,
    walkDirsHierarchy: Boolean,

    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,
    packageCache: SuspendableCache<String, List<Path>>
  ): Flow<Path> {
    // A file with no parent directory has no neighbours, so nothing is collected.
    val parentDir = fs.parent(fileAddress) ?: return emptyFlow()

    val packageName = packageProvider.getPackageName(fileAddress)
    // Without a package declaration, only the file's own directory is used.
    var result: Flow<Path> = if (packageName == null) {
      flowOf(parentDir)
    } else {
      findPackageDirs(
        currentAddress = fileAddress,
        packageName = packageName,

        fs                    = fs,
        textSearchProviderPlain = textSearchProviderPlain,
        fileSearch            = fileSearch,
        packageProvider       = packageProvider,
        packageCache          = packageCache
      )
        .filter { dir -> dir != parentDir }
        .onStart { emit(parentDir) }
    }

    if (walkDirsHierarchy) {
      // Collecting the directories into a list materialises the lazy flow before the traversal,
      // which needs them all as starting points.
      result = result.toList()
        .let { dirs ->
          traverseAllProjectDirectoriesFrom(
            startDirs         = dirs,
            fs                = fs,
            workspaceProvider = workspaceProvider,
          )
        }
    }

    // The entries are listed directory by directory in order. Only regular files ending in ".java"
    // are kept, the current file is skipped, and files outside the workspace are dropped.
    return result.flatMapConcat { dir ->
      listDirectoryFiles(dir, fs).filter { entry -> fs.name(entry).endsWith(".java") }
    }
      .filter { file -> workspaceProvider.isInWorkspace(file) }
      .filter { file -> file != fileAddress }
  }

  /**
   * Collects the files that declare the declarations imported by [fileAddress].
   *
   * [excludingPackage] is a special filter that controls whether the imported classes of that package should be
   * filtered from the [ImportsProvider] results.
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

    searchEverywhereLimit: Int,
    searchEverywhereTimeout: Duration,

    packageCache: SuspendableCache<String, List<Path>> =
      Caching.suspendable(maxSize = 500, expireAfterAccess = 60_000),
  ): Flow<Path> {
    // Both the imports provider and the resolver must accept the file; otherwise there is nothing
    // to resolve.
    if (!importsProvider.isApplicable(fileAddress)) {
      return emptyFlow()
    }

    val javaSymbolResolver = JavaImportsResolver(
      languageProvider      = languageProvider,
      fs                    = fs,
      textSearchProviderPlain = textSearchProviderPlain,
      textSearchProviderRegex = textSearchProviderRegex,
      fileSearch            = fileSearch,
      packageProvider       = packageProvider,
      packageCache          = packageCache,

      configuration = JavaImportsResolver.Configuration(
        searchEverywhereLimit   = searchEverywhereLimit,
        searchEverywhereTimeout = searchEverywhereTimeout,
      )
    )

    if (!javaSymbolResolver.isApplicable(fileAddress)) {
      return emptyFlow()
    }

    val importDirectives = importsProvider.collectImports(fileAddress)
    val importsMap = groupImportsByPackage(importDirectives)

    // Each package is resolved at most once, because imports are grouped by package first.
    // flatMapMerge runs the packages concurrently, so output order across packages is not
    // guaranteed.
    return importsMap.entries.asFlow()
      .filter { (packageName, _) ->
        packageName != excludingPackage
      }
      .flatMapMerge { (packageName, importedSources) ->
        javaSymbolResolver.resolveImports(currentFile = fileAddress, packageName = packageName, imports = importedSources)
      }
  }

  /**
   * Finds the directories of the package [packageName], first by file path search and then, if that is not possible,
   * by searching for the package directive text. The result is cached in [packageCache] by [packageName].
   */
  internal suspend fun <Path> findPackageDirs(
    currentAddress: Path,
    packageName: String,

    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>,

    packageCache: SuspendableCache<String, List<Path>>
  ): Flow<Path> {
    // A null here, rather than an empty flow, is what selects the text search fallback. An empty
    // path search result is cached as it is.
    val fileSearchFlow = findPackageDirsByFilePathSearch(currentAddress, packageName, limit = 50, fs, fileSearch, packageProvider)
    return (fileSearchFlow ?: findPackageDirsByPackageDirectiveTextSearch(packageName, fs, textSearchProviderPlain))
      .cachedIn(packageCache, packageName)
  }

  /**
   * Tries to find package directories using the file search by path components, without resorting to text search.
   * Returns `null` if the current file has no parent directory or no path components of the target package remain.
   */
  internal suspend fun <Path> findPackageDirsByFilePathSearch(
    currentAddress: Path,
    packageName: String,
    limit: Int,

    fs: FileSystemProvider.ReadOnly<Path>,
    fileSearch: FileSearchProvider<Path>,
    packageProvider: PackageProvider<Path>
  ): Flow<Path>? {
    val currentDirAddress = fs.parent(currentAddress) ?: return null

    val currentPackageName = packageProvider.getPackageName(currentAddress)?.split('.') ?: emptyList()
    // Package components that are not reflected in the directory path of the current file
    val numberOfImaginaryPackages = currentPackageName.size -
            currentPackageName
              .asReversed()
              .zip(currentDirAddress.components(fs).asReversed())
              .takeWhile { it.first == it.second }
              .size

    // Drops as many leading components of the target package as are imaginary in the current file.
    // E.g. target a.b.d with 2 imaginary gives [d]. If nothing remains, the caller falls back to
    // text search.
    val targetDirComponents = packageName
      .split('.')
      .drop(numberOfImaginaryPackages)
      .ifEmpty { return null }

    return fileSearch.searchFiles(targetDirComponents, type = FileSearchProvider.Type.Directories, limit = limit)
      .filter { dir ->
        val dirComponents = dir.components(fs).asReversed()
        // zip stops at the shorter list, so a directory passes when its trailing names equal the
        // trailing target components.
        dirComponents.zip(targetDirComponents.asReversed(), ::Pair).all { (a, b) -> a == b }
      }
      .distinct()
  }

  internal suspend fun <Path> findPackageDirsByPackageDirectiveTextSearch(
    packageName: String,

    fs: FileSystemProvider.ReadOnly<Path>,
    textSearchProviderPlain: TextSearchProvider.Plain<Path>,
  ): Flow<Path> {
    // The query matches only the exact directive text "package <name>;". Each matching file yields
    // its parent directory. Several files in one directory yield that directory repeatedly.
    return with(TextSearchProvider) { textSearchProviderPlain.searchEverywhere(query = "package $packageName;").distinctPaths() }
      .mapNotNull { file ->
        fs.parent(file)
      }
  }

  /**
   * Imports whose package or declaration cannot be extracted are dropped. Names within a package
   * are deduplicated, keeping first-seen order.
   */
  internal suspend fun groupImportsByPackage(importDirectives: Flow<ImportedQualifiedName>): Map<String, List<String>> {
    return importDirectives
      .mapNotNull inner@{ iqn ->
        val (packageName, name) = extractPackageAndDeclaration(iqn)
          ?: return@inner null
        packageName to name
      }
      .toList()
      .groupBy(
        keySelector = {
          it.first
        },

        valueTransform = {
          it.second
        }
      )
      .mapValues { (_, v) ->
        v.distinct()
      }
  }

  internal fun extractPackageAndDeclaration(iqn: ImportedQualifiedName): Pair<String, String>? {
    val names = iqn.source
    // Leading segments that start with a lowercase letter form the package, e.g. source [java,
    // util, Map, Entry] gives package "java.util". first() throws on an empty segment, so every
    // segment of source must be non-empty.
    val packageSegments = names.takeWhile { segment -> (segment.first()).isLowerCase() }

    if (packageSegments.isEmpty()) {
      return null
    }

    val packagePath = packageSegments.joinToString(".")

    val declarationSegments = names
      .drop(packageSegments.size)

    // An import without a name yields no result, even when a declaration segment is present.
    val name = iqn.name
      ?: return null

    // The first uppercase segment after the package wins, e.g. java.util.Map.Entry resolves to
    // Map. With no such segment, the imported name is used, but only if it starts with an
    // uppercase letter; otherwise the import is dropped.
    val declarationName = run {
      (declarationSegments.firstOrNull { segment -> segment.first().isUpperCase() })
        ?: name
          .takeIf { it.isNotEmpty() && it.first().isUpperCase() }
        ?: return null
    }

    return packagePath to declarationName
  }

}
