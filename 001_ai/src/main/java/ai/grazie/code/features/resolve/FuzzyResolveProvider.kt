/*
 * Re-ranks the candidates of a plain resolver by a learned probability. resolve needs the file
 * text, its language, its workspace root, the path relative to that root and usage info at the
 * caret; if any of these is missing it returns an empty flow. It then takes at most maxEntries
 * candidates and scores each with the shared model. It returns them sorted from most to least
 * likely, with each score stored on its position under SCORE_KEY.
 */
package ai.grazie.code.features.resolve

import ai.grazie.DataHolder
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveFeatureProvider
import ai.grazie.code.ml.fuzzy.resolve.FuzzyResolveModelService
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

class FuzzyResolveProvider<Path : Any, Document>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val dummyResolveProvider: DummyResolveProvider<Path, Document>,
    private val maxEntries: Int = 100,
) : ResolveProvider<Path, Long> {
    /**
     * Accepts every path, because files that cannot be handled are turned away inside resolve.
     */
    override suspend fun isApplicable(path: Path): Boolean = true

    /**
     * Built once and reused by every resolve call on this instance.
     */
    private val fuzzyResolveFeatureProvider = FuzzyResolveFeatureProvider(100000)

    override suspend fun resolve(path: Path, caretOffset: Long): Flow<SourcePosition<Path>> {
        val documentText = Documents.textByPath(documentProvider, path) ?: return emptyFlow()
        val language = languageProvider.language(path) ?: return emptyFlow()

        val projectRoot = workspaceProvider.findWorkspaceRoot(path) ?: return emptyFlow()

        val usagePath = fs.relativize(projectRoot, path) ?: return emptyFlow()

        val usageInfo = UsageInfo.build(usagePath, caretOffset.toInt(), documentText, language)
            ?: return emptyFlow()

        val model = FuzzyResolveModelService.getModel()
        val inputBuilder = FuzzyResolveFeatureProvider.Input.Builder(documentProvider, languageProvider, fs)

        // Score the candidates of the plain resolver with the model and rank them by probability
        return dummyResolveProvider.resolve(path, caretOffset).take(maxEntries).toList().map {
            // The candidate list is fully collected first, so sorting sees every candidate before
            // anything is emitted.
            sourcePosition ->
            val input = inputBuilder.build(sourcePosition, projectRoot, usageInfo)

            // A candidate whose input cannot be built gets 0.0, so it sorts last but is still
            // returned.
            val prob =
                if (input == null) 0.0
                else {
                    val features = fuzzyResolveFeatureProvider.provideFeatures(input, model.inputFeatures)
                    model.predict(features).probability
                }
            // For example, scores 0.2, 0.9 and 0.0 for A, B and C emit B, A, C; the sort is
            // stable, so ties keep the resolver's order.
            sourcePosition to prob
        }.sortedByDescending { (_, prob) -> prob }.map { (sourcePosition, prob) ->
            sourcePosition.put(SCORE_KEY, prob)
            sourcePosition
        }.asFlow()
    }

    companion object {
        /**
         * Key under which each returned position carries its model probability.
         */
        val SCORE_KEY = DataHolder.Key<Double>()
    }
}
