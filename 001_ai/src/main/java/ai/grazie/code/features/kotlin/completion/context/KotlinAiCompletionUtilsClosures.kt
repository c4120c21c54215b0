package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.PackageProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// The flow steps of KotlinAiCompletionUtils and KotlinImportsResolver, each passing the upstream
// through its collector.

/** Package entries of [upstream] other than [excludingPackage]; all of them when it is null. */
@Suppress("FunctionName")
internal fun KotlinAiCompletionUtilsClosure(
    upstream: Flow<Map.Entry<String, List<String>>>,
    excludingPackage: String?,
): Flow<Map.Entry<String, List<String>>> =
    if (excludingPackage == null) upstream else flow { upstream.collect(PackageFilteringCollector(this, excludingPackage)) }

/** The directories of [upstream] other than [parentDir]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsClosure2(upstream: Flow<Path>, parentDir: Path): Flow<Path> =
    flow { upstream.collect(ParentDirFilteringCollector(this, parentDir)) }

/** The files of [upstream] that the workspace does not exclude. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsClosure3(upstream: Flow<Path>, workspaceProvider: WorkspaceProvider<Path>): Flow<Path> =
    flow { upstream.collect(WorkspaceExclusionCollector(this, workspaceProvider)) }

/** The files of [upstream] other than [fileAddress]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsClosure4(upstream: Flow<Path>, fileAddress: Path): Flow<Path> =
    flow { upstream.collect(FileAddressFilteringCollector(this, fileAddress)) }

/** The directories of [upstream] whose trailing names match [target]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsFindPackageDirsByFilePathSearchInlinedFilterClosure(
    upstream: Flow<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
    target: List<String>,
): Flow<Path> = flow { upstream.collect(KotlinAiCompletionUtils.findPackageDirsByFilePathSearchFilter(this, fs, target)) }

/** The files of [upstream] declaring package [packageName]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsFindPackageDirsByPackageDirectiveTextSearchInlinedFilterClosure(
    upstream: Flow<Path>,
    packageProvider: PackageProvider<Path>,
    packageName: String,
): Flow<Path> = flow {
    // The filter collector comes from KotlinAiCompletionUtils and is handed this builder's own
    // collector, so matches are emitted in the collecting coroutine, as the flow builder requires.
    // Like every wrapper here, nothing runs until the flow is collected, and each collection
    // re-runs the upstream, including its searches.
    upstream.collect(KotlinAiCompletionUtils.createPackageDirsByPackageDirectiveTextSearchFilter(this, packageProvider, packageName))
}

/** The parent directories of the files of [upstream]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsFindPackageDirsByPackageDirectiveTextSearchInlinedMapNotNullClosure(
    upstream: Flow<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
): Flow<Path> = flow { upstream.collect(KotlinAiCompletionUtils.findPackageDirsByPackageDirectiveTextSearchMapNotNull(this, fs)) }

/** Package and declaration name of each import of [upstream] that has both. */
@Suppress("FunctionName")
internal fun KotlinAiCompletionUtilsGroupImportsByPackageInlinedMapNotNullClosure(
    upstream: Flow<ImportedQualifiedName>,
): Flow<Pair<String, String>> = flow { upstream.collect(KotlinAiCompletionUtils.createGroupImportsByPackageMapNotNull(this)) }

/** The files of the positions of [upstream]. */
@Suppress("FunctionName")
internal fun <Path> KotlinAiCompletionUtilsCollectImportedFilesInvokeSuspendInlinedMapClosure3x1x1(
    upstream: Flow<SourcePosition<Path>>,
): Flow<Path> = flow { upstream.collect(PathMappingCollector(this)) }

/** The files of [upstream] other than [path]. */
@Suppress("FunctionName")
internal fun <Path> KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x1(upstream: Flow<Path>, path: Path): Flow<Path> =
    flow { upstream.collect(PathEqualityFilterCollector(this, path)) }

/** The files of [upstream] below the resolver's size limit. */
@Suppress("FunctionName")
internal fun <Path> KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x2(
    upstream: Flow<Path>,
    resolver: KotlinImportsResolver<Path>,
): Flow<Path> = flow { upstream.collect(SizeLimitFilterCollector(this, resolver)) }

/** The files of [upstream] in package [packagePath]. */
@Suppress("FunctionName")
internal fun <Path> KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x3(
    upstream: Flow<Path>,
    resolver: KotlinImportsResolver<Path>,
    packagePath: String,
): Flow<Path> = flow { upstream.collect(PackagePathFilterCollector(this, resolver, packagePath)) }

/** The files of [upstream] as positions at their start. */
@Suppress("FunctionName")
internal fun <Path> KotlinImportsResolverResolveInvokeSuspendInlinedMapClosure2x1(upstream: Flow<Path>): Flow<SourcePosition<Path>> =
    flow { upstream.collect(SourcePositionCollector(this)) }
