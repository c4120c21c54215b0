/*
 * Typed getters for request parameters on Attributes: each public getter names its LLMParameters
 * key and one of the private kind readers, and all of these route through read, so parsing and
 * error handling live in one place.
 */
package ai.grazie.model.llm.utils

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

// Each getter reads one request parameter. A value may come typed or as JSON text; a value of the wrong
// kind fails the request as a bad request.

private fun <T> Attributes.read(key: Attributes.Key, serializer: KSerializer<T>, typed: (Attributes.Value) -> T?): T? {
    // Only an absent key gives null; a present value either converts or fails the request.
    val value = this[key] ?: return null
    // JSON text is checked before the typed branch, so a Json value never reaches typed, even for
    // the json() readers whose typed always returns null.
    if (value is Attributes.Value.Json) {
        return JSON.Default.parseOrNull(serializer, value.value) ?: badRequest("Parameter ${key.fqdn} is not valid")
    }
    // typed returns null for a value of another kind, so, for example, a Text value under the
    // temperature key is rejected here.
    return typed(value) ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
}

/**
 * A Long is widened, so an integer temperature such as 1 reads as 1.0; Text or Bool values fail.
 */
private fun Attributes.double(key: Attributes.Key): Double? = read(key, Double.serializer()) {
    when (it) {
        is Attributes.Value.Double -> it.value
        is Attributes.Value.Long -> it.value.toDouble()
        else -> null
    }
}

/**
 * There is no narrowing from Double: a Double value of 2.0 under a Long key is a bad request.
 */
private fun Attributes.long(key: Attributes.Key): Long? = read(key, Long.serializer()) { (it as? Attributes.Value.Long)?.value }

private fun Attributes.text(key: Attributes.Key): String? = read(key, String.serializer()) { (it as? Attributes.Value.Text)?.value }

private fun Attributes.bool(key: Attributes.Key): Boolean? = read(key, Boolean.serializer()) { (it as? Attributes.Value.Bool)?.value }

/**
 * typed always yields null, so these keys accept only JSON text; any typed value is a bad request.
 */
private fun <T> Attributes.json(key: Attributes.Key, serializer: KSerializer<T>): T? = read(key, serializer) { null }

public val Attributes.temperature: Double? get() = double(LLMParameters.Temperature)
public val Attributes.topP: Double? get() = double(LLMParameters.TopP)
public val Attributes.length: Long? get() = long(LLMParameters.Length)
public val Attributes.seed: Long? get() = long(LLMParameters.Seed)
public val Attributes.topK: Long? get() = long(LLMParameters.TopK)
public val Attributes.numberOfChoices: Long? get() = long(LLMParameters.NumberOfChoices)
public val Attributes.thinkingBudget: Long? get() = long(LLMParameters.ThinkingBudget)
public val Attributes.stopToken: String? get() = text(LLMParameters.StopToken)
public val Attributes.predictedOutput: String? get() = text(LLMParameters.PredictedOutput)
public val Attributes.reasoningEffort: String? get() = text(LLMParameters.ReasoningEffort)
public val Attributes.verbosity: String? get() = text(LLMParameters.Verbosity)

/**
 * Structured parameters, parsed from JSON text on each read; repeated reads parse again.
 */
public val Attributes.tools: List<LLMTool>? get() = json(LLMParameters.Tools, ListSerializer(LLMTool.serializer()))
public val Attributes.functions: List<LLMFunction>? get() = json(LLMParameters.Functions, ListSerializer(LLMFunction.serializer()))
public val Attributes.functionCall: LLMFunctionCall? get() = json(LLMParameters.FunctionCall, LLMFunctionCall.serializer())
public val Attributes.responseFormat: LLMResponseFormat? get() = json(LLMParameters.ResponseFormat, LLMResponseFormat.serializer())
public val Attributes.cachePoints: LLMCachePoints? get() = json(LLMParameters.CachePoints, LLMCachePoints.serializer())

/**
 * Each tool-choice mode is read from its own key, independently of the others.
 */
public fun Attributes.getToolChoiceAuto(): Boolean? = bool(LLMParameters.ToolChoice.auto)
public fun Attributes.getToolChoiceNone(): Boolean? = bool(LLMParameters.ToolChoice.none)
public fun Attributes.getToolChoiceNamed(): String? = text(LLMParameters.ToolChoice.named)
public fun Attributes.getToolChoiceRequired(): Boolean? = bool(LLMParameters.ToolChoice.required)

/**
 * Which model profiles a caller may see: only stable ones, also experimental ones, or all (development).
 */
public enum class LLMProfilesAccessLevel {
    Stable, Experimental, Dev,
}
