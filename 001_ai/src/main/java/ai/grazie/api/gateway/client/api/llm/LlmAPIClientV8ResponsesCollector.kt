/*
 * Adapts a flow of V8 responses stream items to the generic LLM stream model by wrapping a
 * downstream collector. Each value is converted and forwarded at once, one output per input in
 * arrival order, with no state kept between calls.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.data.stream.LLMStreamFinishMetaData
import ai.grazie.model.llm.data.stream.LLMStreamQuotaMetaData
import ai.grazie.model.llm.data.stream.LLMStreamReasoningData
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.data.stream.LLMStreamUnknownMetaData
import kotlinx.coroutines.flow.FlowCollector

// Converts V8 responses stream items into generic LLM stream data.
class LlmAPIClientV8ResponsesCollector<T>(
    private val downstream: FlowCollector<LLMStreamData>
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        // The cast throws ClassCastException for null or any non-LLMData value, and the else
        // branch throws for an LLMData subtype not listed here. UnknownMetadata becomes one shared
        // object that carries none of its fields, and reasoning summaries are mapped in order, so
        // an empty list stays empty.
        val data: LLMStreamData = when (val llmData = value as ResponsesModels.Stream.V8.LLMData) {
            is ResponsesModels.Stream.V8.LLMData.Content -> LLMStreamText(llmData.content, llmData.choiceIndex)
            is ResponsesModels.Stream.V8.LLMData.ToolCall -> LLMStreamToolCall(
                llmData.choiceIndex,
                llmData.parallelToolIndex,
                llmData.id,
                llmData.name,
                llmData.content
            )
            is ResponsesModels.Stream.V8.LLMData.QuotaMetadata -> LLMStreamQuotaMetaData(llmData.updated, llmData.spent)
            is ResponsesModels.Stream.V8.LLMData.FinishMetadata -> LLMStreamFinishMetaData(llmData.reason, llmData.choiceIndex)
            is ResponsesModels.Stream.V8.LLMData.UnknownMetadata -> LLMStreamUnknownMetaData
            is ResponsesModels.Stream.V8.LLMData.ReasoningData -> LLMStreamReasoningData(
                llmData.id,
                llmData.summary.map { summary -> LLMStreamReasoningData.ReasoningSummary(summary.type, summary.text) },
                llmData.encryptedContent,
                llmData.status
            )
            else -> error("Unexpected llm data $llmData")
        }
        // This call returns only after the downstream collector has taken the item, so a slow
        // consumer also slows the upstream flow.
        downstream.emit(data)
    }
}
