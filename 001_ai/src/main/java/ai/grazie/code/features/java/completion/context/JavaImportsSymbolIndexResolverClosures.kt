package ai.grazie.code.features.java.completion.context

import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

// The flow steps of JavaImportsSymbolIndexResolver.resolve, each passing the upstream through its collector.

/** The positions of [upstream] outside [path]. */
@Suppress("FunctionName")
internal fun <Path> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure(upstream: Flow<SourcePosition<Path>>, path: Path): Flow<SourcePosition<Path>> =
    flow { upstream.collect(PathFilterCollector(this, path)) }

/** The positions of [upstream] in files below the resolver's size limit. */
@Suppress("FunctionName")
internal fun <Path> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure2(
    upstream: Flow<SourcePosition<Path>>,
    resolver: JavaImportsSymbolIndexResolver<Path>,
): Flow<SourcePosition<Path>> = flow { upstream.collect(FileSizeFilterCollector(this, resolver)) }

/** The positions of [upstream] in files of package [packagePath]. */
@Suppress("FunctionName")
internal fun <Path> JavaImportsSymbolIndexResolverResolveInlinedFilterClosure3(
    upstream: Flow<SourcePosition<Path>>,
    resolver: JavaImportsSymbolIndexResolver<Path>,
    packagePath: String,
): Flow<SourcePosition<Path>> = flow { upstream.collect(PackageFilterCollector(this, resolver, packagePath)) }

/** The positions of [upstream] with only their path and offset. */
@Suppress("FunctionName")
internal fun <Path> JavaImportsSymbolIndexResolverResolveInlinedMapClosure(upstream: Flow<SourcePosition<Path>>): Flow<SourcePosition<Path>> =
    flow { upstream.collect(PositionMapCollector(this)) }
