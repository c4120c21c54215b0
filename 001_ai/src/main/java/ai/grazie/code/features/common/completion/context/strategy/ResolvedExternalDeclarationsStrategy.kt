/*
 * Builds the "ResolvedExternalDeclarations" strategy: a path collector turns the references found
 * for the caret into the positions they resolve to in other files, each with its offset under
 * OffsetKey, and an extractor reads the declaration text at that offset. There are no scorers, and
 * allContextPicker hands on everything collected. The strategy is built lazily inside
 * LegacyContextCollectionStrategyDelegate and run with preScoreLimit and softTimeout.
 */
package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.collector.PathContextCollector
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.features.common.completion.context.picker.allContextPicker
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.files.model.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlin.time.Duration

/**
 * Declarations in other files of what the references before the caret resolve to: references in
 * the order [referenceByRequestProvider] gives them for the caret offset, each resolved by
 * [resolveProvider], each declaration read by [declarationByIdentifierOffsetProvider]; every place
 * once.
 */
fun <Path, Reference> legacyResolvedExternalDeclarationsStrategy(
    fileSystemProvider: FileSystemProvider.ReadOnly<Path>,
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    referenceByRequestProvider: ReferenceByRequestProvider<Path, Int, Reference>,
    resolveProvider: ResolveProvider<Path, Reference>,
    declarationByIdentifierOffsetProvider: DeclarationByIdentifierOffsetProvider<Path>,
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
    description: String,
    configurations: Map<String, Any?> = emptyMap(),
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "ResolvedExternalDeclarations",
    description = "Declarations from other files that the references before the caret resolve to, $description",
    strategy = {
        val resolvedPlaces = object : PathCollector<Path> {
            // If either the reference provider or the resolve provider does not apply to origin,
            // no paths are emitted and the strategy yields nothing.
            override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
                if (!referenceByRequestProvider.isApplicable(origin) || !resolveProvider.isApplicable(origin)) return
                // Created anew on each call, so duplicates are dropped within one collection only;
                // two references resolving to the same path and offset give one path.
                val seen = HashSet<Pair<Path, Int>>()
                // For each reference in the order the provider gives them, all of its resolved
                // positions are emitted before moving to the next reference.
                referenceByRequestProvider.collectReferences(origin, offset).collect { reference ->
                    resolveProvider.resolve(origin, reference).collect { position ->
                        if (position.path != origin && seen.add(position.path to position.offset)) {
                            // The resolved offset travels on the ContextPath under OffsetKey for
                            // the extractor below.
                            emit(ContextPath(position.path, "Resolved").apply { put(OffsetKey, position.offset) })
                        }
                    }
                }
            }
        }
        val declarations = object : FromPathContextExtractor<Path> {
            // Turns one resolved place into at most one declaration context.
            override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
                // A path with no offset under OffsetKey yields nothing.
                val offset = path[OffsetKey] ?: return
                // Files the declaration provider does not apply to yield nothing.
                if (!declarationByIdentifierOffsetProvider.isApplicable(path.path)) return
                val declaration = declarationByIdentifierOffsetProvider.getDeclaration(path.path, offset)
                // A null or empty declaration adds no context; otherwise its text becomes the
                // content, with the path's origin tag carried over.
                if (!declaration.isNullOrEmpty()) emit(CollectedContext(path.path, declaration, path.origin, declarationType))
            }
        }
        ContextCollectionStrategy(
            collector = PathContextCollector(resolvedPlaces, declarations),
            pickers = listOf(allContextPicker()),
            workspaceProvider = workspaceProvider,
            documentProvider = documentProvider,
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout,
)

/**
 * The ContextType given to every declaration context from this strategy.
 */
private val declarationType = ContextType("resolved-declarations", "Declaration")
