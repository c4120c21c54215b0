/*
 * Builds a streaming Responses request of type V8 from mutable properties and DSL helpers. The
 * messages and functions helpers run a builder lambda and store what it builds. The cache-point
 * extensions append to private lists that buildV8 later serializes. Prompt, profile and messages
 * must be set before buildV8 is called. Every other field is optional and becomes a request
 * parameter only when it is non-null.
 */
package ai.grazie.api.gateway.client.api.llm

import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.llm.chat.caching.LLMCachePoint
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.function.LLMFunctionsBuilder
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.tool.LLMToolsBuilder
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

class ResponsesRequestBuilder {
    var prompt: LLMPromptID? = null
    var messages: LLMChat? = null
    var profile: LLMProfileID? = null
    var temperature: Double? = null
    var functions: List<LLMFunction>? = null
    var functionCall: LLMFunctionCall? = null
    var responseFormat: LLMResponseFormat? = null
    var stopToken: String? = null
    var length: Long? = null
    var topP: Double? = null
    var topK: Long? = null
    var predictedOutput: String? = null
    var reasoningEffort: String? = null
    var reasoningSummary: String? = null
    var verbosity: String? = null
    var tools: List<LLMTool>? = null
    var ParallelToolCalls: Boolean? = null
    var promptCacheKey: String? = null

    /**
     * Starts out non-null with all four choices unset. buildV8 reads each choice on its own, so it
     * adds no tool-choice parameter until one of them is assigned.
     */
    var toolChoice: ToolChoice = ToolChoice()

    private val functionsCachingPoints = mutableListOf<LLMCachePoint>()

    /**
     * Filled only by the LLMChat.Builder.addCachePoint extension. Nothing here clears it, so the
     * same points are sent again if buildV8 runs twice.
     */
    private val messagesCachingPoints = mutableListOf<LLMCachePoint>()

    /**
     * Filled only by the LLMToolsBuilder.addCachePoint extension. Like the message list, it lasts
     * as long as this builder does.
     */
    private val toolsCachingPoints = mutableListOf<LLMCachePoint>()

    fun messages(
        instruction: String? = null,
        messages: LLMChat.Builder.() -> Unit,
    ) {
        // Replaces any chat set earlier. The optional instruction goes to the builder's
        // constructor before the lambda adds messages.
        this.messages = LLMChat.Builder(instruction).apply { messages() }.build()
    }

    /**
     * Overwrites the functions list with the builder's result.
     */
    fun functions(functions: LLMFunctionsBuilder.() -> Unit) {
        this.functions = LLMFunctionsBuilder().apply { functions() }.build()
    }

    /**
     * The four fields are independent, and none of them overrides another. For example, setting
     * Auto = true and Named = "search" sends both a boolean auto parameter and a named text
     * parameter.
     */
    class ToolChoice {
        var Auto: Boolean? = null
        var None: Boolean? = null
        var Named: String? = null
        var Required: Boolean? = null
    }

    /**
     * This is a member extension, so it can be called only where this request builder is in scope,
     * such as inside the messages lambda. It records whatever cachingPoint the chat builder
     * reports at the moment of the call.
     */
    fun LLMChat.Builder.addCachePoint() {
        messagesCachingPoints.add(cachingPoint)
    }

    /**
     * Records the tools builder's cachingPoint at the time of the call, in call order.
     */
    fun LLMToolsBuilder.addCachePoint() {
        toolsCachingPoints.add(cachingPoint)
    }

    /**
     * The required fields are checked in argument order. If both prompt and profile are missing,
     * the exception names prompt.
     */
    @Suppress("DEPRECATION")
    fun buildV8(): ResponsesModels.Stream.V8.Request = ResponsesModels.Stream.V8.Request(
        prompt = prompt ?: throw IllegalArgumentException("prompt is required"),
        profile = profile ?: throw IllegalArgumentException("profile is required"),
        chat = messages ?: throw IllegalArgumentException("messages is required"),
        parameters = run {
            // each put returns the resulting attributes, so the result is carried forward
            var attributes = Attributes()
            temperature?.let { temperature -> attributes = attributes.put(LLMParameters.Temperature, Attributes.Value.Double(temperature)) }
            // The tool list is serialized to a JSON string with JSON.Default and is stored as a
            // Json attribute value, not as separate entries.
            tools?.let { tools ->
                attributes = attributes.put(
                    LLMParameters.Tools, Attributes.Value.Json(JSON.Default.string(tools))
                )
            }
            responseFormat?.let { responseFormat ->
                attributes = attributes.put(
                    LLMParameters.ResponseFormat, Attributes.Value.Json(JSON.Default.string(responseFormat))
                )
            }
            stopToken?.let { stopToken -> attributes = attributes.put(LLMParameters.StopToken, Attributes.Value.Text(stopToken)) }
            length?.let { length -> attributes = attributes.put(LLMParameters.Length, Attributes.Value.Long(length)) }
            topP?.let { topP -> attributes = attributes.put(LLMParameters.TopP, Attributes.Value.Double(topP)) }
            topK?.let { topK -> attributes = attributes.put(LLMParameters.TopK, Attributes.Value.Long(topK)) }
            predictedOutput?.let { predictedOutput -> attributes = attributes.put(LLMParameters.PredictedOutput, Attributes.Value.Text(predictedOutput)) }
            reasoningEffort?.let { reasoningEffort -> attributes = attributes.put(LLMParameters.ReasoningEffort, Attributes.Value.Text(reasoningEffort)) }
            reasoningSummary?.let { reasoningSummary -> attributes = attributes.put(LLMParameters.ReasoningSummary, Attributes.Value.Text(reasoningSummary)) }
            verbosity?.let { verbosity -> attributes = attributes.put(LLMParameters.Verbosity, Attributes.Value.Text(verbosity)) }
            ParallelToolCalls?.let { parallelToolCalls -> attributes = attributes.put(LLMParameters.ParallelToolCalls, Attributes.Value.Bool(parallelToolCalls)) }

            // Each non-null choice gets its own key under LLMParameters.ToolChoice. Named is sent
            // as text and the other three as booleans.
            toolChoice.Named?.let { named -> attributes = attributes.put(LLMParameters.ToolChoice.named, Attributes.Value.Text(named)) }
            toolChoice.Auto?.let { auto -> attributes = attributes.put(LLMParameters.ToolChoice.auto, Attributes.Value.Bool(auto)) }
            toolChoice.None?.let { none -> attributes = attributes.put(LLMParameters.ToolChoice.none, Attributes.Value.Bool(none)) }
            toolChoice.Required?.let { required -> attributes = attributes.put(LLMParameters.ToolChoice.required, Attributes.Value.Bool(required)) }

            promptCacheKey?.let { cacheKey -> attributes = attributes.put(LLMParameters.PromptCacheKey, Attributes.Value.Text(cacheKey)) }

            // The cache-points parameter is added only if at least one list has entries. Both
            // lists are then wrapped together in a single LLMCachePoints value, with the tools
            // list first, and serialized as JSON.
            if (toolsCachingPoints.isNotEmpty() || messagesCachingPoints.isNotEmpty())
                attributes = attributes.put(LLMParameters.CachePoints, Attributes.Value.Json(JSON.Default.string(LLMCachePoints(toolsCachingPoints, messagesCachingPoints))))
            attributes
        }
    )
}
