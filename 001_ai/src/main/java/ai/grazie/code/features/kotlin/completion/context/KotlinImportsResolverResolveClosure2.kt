/*
 * Finds the files that declare an imported qualified name and streams them to a collector as
 * source positions. The reference is split into a package path and a declaration name, and
 * candidate package directories are located. Each directory is searched concurrently for a class,
 * interface, object or typealias of that name. Found paths are deduplicated, then passed through
 * three filter wrappers and a final mapping wrapper.
 */
package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.features.common.completion.takeUntilTimeout
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.take

internal class KotlinImportsResolverResolveClosure2<Path>(
    private val reference: ImportedQualifiedName,
    private val path: Path,
    private val resolver: KotlinImportsResolver<Path>
) : suspend (FlowCollector<SourcePosition<Path>>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<SourcePosition<Path>>) {
        // A reference that cannot be split ends the block at once, so the collector receives
        // nothing.
        val extractedValues = KotlinAiCompletionUtils.extractPackageAndDeclaration(reference) ?: return
        val packagePath = extractedValues.first
        val declarationName = extractedValues.second
        // Matches any top-level kind of declaration with the imported name
        val anyDeclarationPattern = Regex("""\b(?:class|interface|object|typealias)\s+${declarationName}\b""")
        val packageDirsFlow = KotlinAiCompletionUtils.findPackageDirs(
            path,
            packagePath,
            resolver.fs,
            resolver.textSearchProviderPlain,
            resolver.fileSearch,
            resolver.packageProvider,
            resolver.packageCache,
            resolver.configuration.searchEverywhereLimit,
            resolver.configuration.searchEverywhereTimeout
        )
        val distinctFlow = with(TextSearchProvider) {
            // The limit caps the directory stream a second time here, and flatMapMerge searches
            // directories concurrently, so matches arrive in no fixed order before deduplication.
            packageDirsFlow.take(resolver.configuration.searchEverywhereLimit).takeUntilTimeout(resolver.configuration.searchEverywhereTimeout).flatMapMerge(
                transform = KotlinImportsResolverResolveClosure2x1(resolver, anyDeclarationPattern)
            ).distinctPaths()
        }
        // The innermost wrapper sees values first: the current-path filter, then the resolver
        // filter, then the package-path filter, then the mapping.
        val flow = KotlinImportsResolverResolveInvokeSuspendInlinedMapClosure2x1(
            KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x3(
                KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x2(
                    KotlinImportsResolverResolveInvokeSuspendInlinedFilterClosure2x1(distinctFlow, path),
                    resolver
                ),
                resolver,
                packagePath
            )
        )
        collector.emitAll(flow)
    }
}
