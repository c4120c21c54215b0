/*
 * Describes a serializable, JS-exported search pipeline setup: a pipeline type plus an optional
 * reranker, query expansion and candidate pool size, with a default LLM profile and two ready-made
 * presets.
 */
package ai.grazie.code.indexing.model.search

import ai.grazie.model.llm.profile.GoogleProfileIDs
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SearchPipelineConfig(
    val pipeline: SearchPipelineType,
    val customReranker: RerankerConfig? = null,
    val customQueryExpansion: ExpansionConfig? = null,
    val candidatesPoolSize: Int? = null,
    val llmProfile: String = GoogleProfileIDs.Chat.geminiFlash2_0.id,
) {
    /**
     * Joins the fields with underscores, and listOfNotNull drops any null optional, so SearchOnly
     * gives just its pipeline value and llmProfile, two parts with one separator.
     */
    override fun toString(): String = listOfNotNull(
        pipeline.value,
        customReranker?.value,
        customQueryExpansion?.value,
        candidatesPoolSize,
        llmProfile,
    ).joinToString(separator = "_")

    companion object {
        val SearchOnly: SearchPipelineConfig = SearchPipelineConfig(pipeline = SearchPipelineType.NEIGHBOR_SEARCH)
        // Leaves candidatesPoolSize null and llmProfile at its default.
        val WithExpansion: SearchPipelineConfig = SearchPipelineConfig(
            pipeline = SearchPipelineType.EXPAND_RETRIEVE_RERANK,
            customReranker = RerankerConfig.POINTWISE_RELEVANCE,
            customQueryExpansion = ExpansionConfig.HYDE_DECOMPOSE,
        )
    }
}
