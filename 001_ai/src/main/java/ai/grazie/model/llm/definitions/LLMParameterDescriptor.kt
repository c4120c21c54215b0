/*
 * Describes LLM request parameters as a closed set of singleton descriptors, each pairing a string
 * key with ways to read that parameter's value. Every descriptor reads its value from an
 * LLMConfig, and those that implement WithAttribute also read it from an Attributes bag through a
 * typed attributeKey. For most descriptors the Attributes read delegates to an extension property.
 * Several descriptors decode the stored value themselves: they parse JSON-encoded values and
 * reject anything of the wrong type through badRequest. The companion's list gathers the current
 * descriptors and leaves out the deprecated ones.
 */
package ai.grazie.model.llm.definitions

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.chat.caching.LLMCachePoints
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.function.LLMFunctionCall
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.model.llm.parameters.LLMFunctionCallDTO
import ai.grazie.model.llm.parameters.LLMFunctionDTO
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.parameters.LLMResponseFormatDTO
import ai.grazie.model.llm.parameters.LLMToolDTO
import ai.grazie.model.llm.parameters.OpenAILLMParameters
import ai.grazie.model.llm.utils.cachePoints
import ai.grazie.model.llm.utils.functionCall
import ai.grazie.model.llm.utils.functions
import ai.grazie.model.llm.utils.length
import ai.grazie.model.llm.utils.numberOfChoices
import ai.grazie.model.llm.utils.predictedOutput
import ai.grazie.model.llm.utils.reasoningEffort
import ai.grazie.model.llm.utils.responseFormat
import ai.grazie.model.llm.utils.seed
import ai.grazie.model.llm.utils.stopToken
import ai.grazie.model.llm.utils.temperature
import ai.grazie.model.llm.utils.thinkingBudget
import ai.grazie.model.llm.utils.tools
import ai.grazie.model.llm.utils.topK
import ai.grazie.model.llm.utils.topP
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer

/**
 * The key string is this type's only state. Three objects share "temperature" (Temperature and the
 * two deprecated OpenAI variants), so a key alone does not identify a single descriptor.
 */
@Serializable(with = LLMParameterDescriptorSerializer::class)
public sealed class LLMParameterDescriptor(public val key: String) {
    public companion object {
        /**
         * The list is built lazily, on first access, because its elements are nested objects that
         * subclass this class. Building it eagerly during class initialisation could capture
         * objects that are not yet initialised. It holds 26 descriptors and excludes
         * OpenAIChatTemperature, OpenAICompletionTemperature, NoRepeat and Unknown, so code that
         * iterates it never sees those.
         */
        public val all: List<LLMParameterDescriptor> by lazy {
            listOf(
                Temperature,
                Length,
                StopToken,
                Seed,
                TopP,
                TopK,
                Dimension,
                PredictedOutput,
                ReasoningEffort,
                NumberOfChoices,
                ParallelToolCalls,
                ToolChoiceAuto,
                ToolChoiceNone,
                ToolChoiceNamed,
                ToolChoiceRequired,
                Tools,
                FunctionCall,
                Functions,
                ResponseFormat,
                CachePoints,
                CompletionCodeFilename,
                CompletionCodeContext,
                ThinkingBudget,
                Verbosity,
                PromptCacheKey,
                ReasoningSummary
            )
        }
    }

    /**
     * Returns null when the config does not carry this parameter. Each object narrows the declared
     * Any? to its own value type, so callers that hold a concrete descriptor get a typed result.
     */
    public abstract fun get(llmConfig: LLMConfig): Any?

    // Broad parameters
    public object Temperature : LLMParameterDescriptor("temperature"), WithAttribute {
        // The key's kind (Double here) fixes which typed slot of Attributes the parameter lives
        // in. The get(attributes) overload below is the WithAttribute counterpart of
        // get(llmConfig).
        override val attributeKey: Attributes.Key.Double = LLMParameters.Temperature

        // Both readers go through properties of the same name, so a value set on either side comes
        // back as a Double or as null.
        override fun get(llmConfig: LLMConfig): Double? = llmConfig.temperature
        override fun get(attributes: Attributes): Double? = attributes.temperature
    }

    public object Length : LLMParameterDescriptor("length"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.Length

        /**
         * Length, Seed, TopK and NumberOfChoices all use Long keys and Long results, even where
         * the values are small counts.
         */
        override fun get(llmConfig: LLMConfig): Long? = llmConfig.length

        override fun get(attributes: Attributes): Long? = attributes.length
    }

    public object StopToken : LLMParameterDescriptor("stopToken"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.StopToken

        /**
         * This is a single stop string, not a list.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.stopToken

        override fun get(attributes: Attributes): String? = attributes.stopToken
    }

    public object Seed : LLMParameterDescriptor("seed"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.Seed

        override fun get(llmConfig: LLMConfig): Long? = llmConfig.seed

        override fun get(attributes: Attributes): Long? = attributes.seed
    }

    public object TopP : LLMParameterDescriptor("topP"), WithAttribute {
        override val attributeKey: Attributes.Key.Double = LLMParameters.TopP

        override fun get(llmConfig: LLMConfig): Double? = llmConfig.topP

        override fun get(attributes: Attributes): Double? = attributes.topP
    }

    public object TopK : LLMParameterDescriptor("topK"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.TopK

        override fun get(llmConfig: LLMConfig): Long? = llmConfig.topK

        override fun get(attributes: Attributes): Long? = attributes.topK
    }

    public object Dimension : LLMParameterDescriptor("dimension"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.Dimension

        override fun get(llmConfig: LLMConfig): Long? = llmConfig.dimension

        /**
         * Resolves the value by hand instead of through an extension. A missing key yields null. A
         * JSON value is decoded as a nullable Long. Any other value is passed through unchanged
         * and must already hold a Long. For example, a JSON value "512" becomes 512L.
         */
        override fun get(attributes: Attributes): Long? {
            val key = LLMParameters.Dimension
            val value = attributes.get(key) ?: return null
            // JSON values are decoded first; any other value must already have the expected type
            val contents = if (value is Attributes.Value.Json) {
                // Any null from parseOrNull ends in the "not valid" error. That includes malformed
                // text such as "abc", and also a literal null decoded through the nullable
                // serializer, so an explicit JSON null is rejected rather than treated as absent.
                JSON.Default.parseOrNull(Long.serializer().nullable, value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            // The final safe cast separates the two errors. Parse failures are reported as "not
            // valid", while a value that decoded or arrived as the wrong type, such as a non-JSON
            // payload that is not a Long, is reported as "not within its bounds".
            return contents as? Long ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object PredictedOutput : LLMParameterDescriptor("predictedOutput"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.PredictedOutput

        override fun get(llmConfig: LLMConfig): String? = llmConfig.predictedOutput

        override fun get(attributes: Attributes): String? = attributes.predictedOutput
    }

    public object ReasoningEffort : LLMParameterDescriptor("reasoningEffort"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.ReasoningEffort

        override fun get(llmConfig: LLMConfig): String? = llmConfig.reasoningEffort

        override fun get(attributes: Attributes): String? = attributes.reasoningEffort
    }

    public object Verbosity : LLMParameterDescriptor("verbosity"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.Verbosity

        override fun get(llmConfig: LLMConfig): String? = llmConfig.verbosity

        /**
         * Uses the same decode-then-cast pattern as Dimension, but with a non-nullable String
         * serializer. A JSON value must therefore be a quoted string: "\"x\"" yields x, while a
         * bare, unquoted word fails to parse and is reported as not valid.
         */
        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.Verbosity
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object NumberOfChoices : LLMParameterDescriptor("numberOfChoices"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.NumberOfChoices

        override fun get(llmConfig: LLMConfig): Long? = llmConfig.numberOfChoices

        override fun get(attributes: Attributes): Long? = attributes.numberOfChoices
    }

    // Function call parameters
    public object ParallelToolCalls : LLMParameterDescriptor("toolConfig.parallelToolCalls"), WithAttribute {
        override val attributeKey: Attributes.Key.Bool = LLMParameters.ParallelToolCalls

        /**
         * The dotted key mirrors the nested config path. The safe calls return null when
         * toolConfig is absent, so an unset tool config reads the same as an unset flag.
         */
        override fun get(llmConfig: LLMConfig): Boolean? = llmConfig.toolConfig?.parallelToolCalls

        /**
         * Decodes JSON as a Boolean and otherwise requires the stored payload to already be a
         * Boolean. A text payload therefore fails the cast and is reported as not within bounds.
         */
        override fun get(attributes: Attributes): Boolean? {
            val key = LLMParameters.ParallelToolCalls
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(Boolean.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? Boolean ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ToolChoiceAuto : LLMParameterDescriptor("toolConfig.toolChoice.auto"), WithAttribute {
        /**
         * The four tool-choice descriptors map to separate fields of toolChoice rather than to one
         * enum. Three of them are Bool flags, and named is Text, carrying a tool name.
         */
        override val attributeKey: Attributes.Key.Bool = LLMParameters.ToolChoice.auto

        /**
         * Returns null when either toolConfig or toolChoice is missing, not only when auto itself
         * is unset.
         */
        override fun get(llmConfig: LLMConfig): Boolean? = llmConfig.toolConfig?.toolChoice?.auto

        override fun get(attributes: Attributes): Boolean? {
            val key = LLMParameters.ToolChoice.auto
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(Boolean.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? Boolean ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ToolChoiceNone : LLMParameterDescriptor("toolConfig.toolChoice.none"), WithAttribute {
        override val attributeKey: Attributes.Key.Bool = LLMParameters.ToolChoice.none

        /**
         * Follows the same null chain and Boolean decoding as ToolChoiceAuto; only the field read
         * differs.
         */
        override fun get(llmConfig: LLMConfig): Boolean? = llmConfig.toolConfig?.toolChoice?.none

        override fun get(attributes: Attributes): Boolean? {
            val key = LLMParameters.ToolChoice.none
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(Boolean.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? Boolean ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ToolChoiceNamed : LLMParameterDescriptor("toolConfig.toolChoice.named"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.ToolChoice.named

        /**
         * Unlike the other three choices, this returns a string, so an absent tool config and an
         * absent name both give null.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.toolConfig?.toolChoice?.named

        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.ToolChoice.named
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            // A JSON payload must decode as a String. A non-JSON payload that is not a String is
            // reported as not within its bounds.
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ToolChoiceRequired : LLMParameterDescriptor("toolConfig.toolChoice.required"), WithAttribute {
        override val attributeKey: Attributes.Key.Bool = LLMParameters.ToolChoice.required

        /**
         * Reads toolChoice.required with the same null handling as auto and none.
         */
        override fun get(llmConfig: LLMConfig): Boolean? = llmConfig.toolConfig?.toolChoice?.required

        override fun get(attributes: Attributes): Boolean? {
            val key = LLMParameters.ToolChoice.required
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(Boolean.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? Boolean ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object Tools : LLMParameterDescriptor("toolConfig.tools"), WithAttribute {
        override val attributeKey: Attributes.Key.Json = LLMParameters.Tools

        /**
         * The config side yields a List built with toList() from the DTO collection, while the
         * attributes side yields domain LLMTool objects. The two overloads therefore return
         * different element types for the same parameter.
         */
        override fun get(llmConfig: LLMConfig): List<LLMToolDTO>? = llmConfig.toolConfig?.tools?.toList()

        override fun get(attributes: Attributes): List<LLMTool>? = attributes.tools
    }

    public object FunctionCall : LLMParameterDescriptor("functionCall"), WithAttribute {
        override val attributeKey: Attributes.Key.Json = LLMParameters.FunctionCall

        /**
         * Here the key is the top-level "functionCall", but the value lives under functionConfig,
         * so the key does not mirror the config path the way the toolConfig keys do.
         */
        override fun get(llmConfig: LLMConfig): LLMFunctionCallDTO? = llmConfig.functionConfig?.functionCall

        override fun get(attributes: Attributes): LLMFunctionCall? = attributes.functionCall
    }

    public object Functions : LLMParameterDescriptor("functions"), WithAttribute {
        override val attributeKey: Attributes.Key.Json = LLMParameters.Functions

        /**
         * Reads from functionConfig, like FunctionCall, and returns null when functionConfig or
         * its functions are absent. On the config side the elements are DTOs, while the attributes
         * side returns LLMFunction.
         */
        override fun get(llmConfig: LLMConfig): List<LLMFunctionDTO>? = llmConfig.functionConfig?.functions?.toList()

        override fun get(attributes: Attributes): List<LLMFunction>? = attributes.functions
    }

    //Response format parameters
    public object ResponseFormat : LLMParameterDescriptor("responseFormat"), WithAttribute {
        override val attributeKey: Attributes.Key.Json = LLMParameters.ResponseFormat

        /**
         * Returns the DTO form from the config and the LLMResponseFormat form from attributes.
         */
        override fun get(llmConfig: LLMConfig): LLMResponseFormatDTO? = llmConfig.responseFormat

        override fun get(attributes: Attributes): LLMResponseFormat? = attributes.responseFormat
    }

    //Cache points parameters
    public object CachePoints : LLMParameterDescriptor("cachePoints"), WithAttribute {
        override val attributeKey: Attributes.Key.Json = LLMParameters.CachePoints

        /**
         * Unlike the tool, function and response-format descriptors, both readers return the same
         * LLMCachePoints type.
         */
        override fun get(llmConfig: LLMConfig): LLMCachePoints? = llmConfig.cachePoints

        override fun get(attributes: Attributes): LLMCachePoints? = attributes.cachePoints
    }

    public object PromptCacheKey : LLMParameterDescriptor("promptCacheKey"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.PromptCacheKey
        /**
         * Reads the config field directly, with no nested holder.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.promptCacheKey
        /**
         * Resolves the value by hand: a missing key gives null, JSON is decoded as a String, and
         * any other value must already be a String. Otherwise badRequest is called with one of the
         * two messages.
         */
        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.PromptCacheKey
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ReasoningSummary : LLMParameterDescriptor("reasoningSummary"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.ReasoningSummary
        /**
         * Reads a top-level config field, like PromptCacheKey.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.reasoningSummary
        /**
         * Applies the same String decode-and-cast as PromptCacheKey.
         */
        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.ReasoningSummary
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object CompletionCodeFilename : LLMParameterDescriptor("completionConfig.codeFilename"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.Completion.codeFilename
        /**
         * The key says codeFilename, but the config field is completionCodeFilename inside
         * completionConfig. The result is null when completionConfig is absent.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.completionConfig?.completionCodeFilename

        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.Completion.codeFilename
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object CompletionCodeContext : LLMParameterDescriptor("completionConfig.codeContext"), WithAttribute {
        override val attributeKey: Attributes.Key.Text = LLMParameters.Completion.codeContext

        /**
         * Reads completionCodeContext inside completionConfig, returning null when that holder is
         * missing.
         */
        override fun get(llmConfig: LLMConfig): String? = llmConfig.completionConfig?.completionCodeContext

        /**
         * Decodes with the String pattern, so a JSON number such as 5 fails to parse as a String
         * and is reported as not valid.
         */
        override fun get(attributes: Attributes): String? {
            val key = LLMParameters.Completion.codeContext
            val value = attributes.get(key) ?: return null
            val contents = if (value is Attributes.Value.Json) {
                JSON.Default.parseOrNull(String.serializer(), value.value)
                    ?: badRequest("Parameter ${key.fqdn} is not valid")
            } else {
                value.value
            }
            return contents as? String ?: badRequest("Parameter value of ${key.fqdn} is not within its bounds")
        }
    }

    public object ThinkingBudget : LLMParameterDescriptor("thinkingBudget"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.ThinkingBudget
        /**
         * Reads through the thinkingBudget property on the config and the extension on attributes.
         * Both sides are Long.
         */
        override fun get(llmConfig: LLMConfig): Long? = llmConfig.thinkingBudget

        override fun get(attributes: Attributes): Long? = attributes.thinkingBudget
    }

    // Deprecated
    @Deprecated("Use ParameterDefinition.Temperature instead", ReplaceWith("ParameterDefinition.Temperature"))
    public object OpenAIChatTemperature : LLMParameterDescriptor("temperature"), WithAttribute {
        /**
         * Shares the "temperature" key and both readers with Temperature; only attributeKey points
         * at the OpenAI chat key. The attributes read goes through the same temperature extension,
         * not through this attributeKey.
         */
        override val attributeKey: Attributes.Key.Double = OpenAILLMParameters.Chat.Temperature

        override fun get(llmConfig: LLMConfig): Double? = llmConfig.temperature
        override fun get(attributes: Attributes): Double? = attributes.temperature
    }

    @Deprecated("Use ParameterDefinition.Temperature instead", ReplaceWith("ParameterDefinition.Temperature"))
    public object OpenAICompletionTemperature : LLMParameterDescriptor("temperature"), WithAttribute {
        /**
         * Identical to OpenAIChatTemperature except for its attributeKey, which points at the
         * OpenAI completion key.
         */
        override val attributeKey: Attributes.Key.Double = OpenAILLMParameters.Completion.Temperature

        override fun get(llmConfig: LLMConfig): Double? = llmConfig.temperature
        override fun get(attributes: Attributes): Double? = attributes.temperature
    }

    // Cut parameters
    @Deprecated("This parameter is no longer supported by any provider")
    public object NoRepeat : LLMParameterDescriptor("noRepeat"), WithAttribute {
        override val attributeKey: Attributes.Key.Long = LLMParameters.NoRepeat

        /**
         * Both readers are typed Nothing? and always return null, so the parameter still has a key
         * and an attributeKey but never yields a value.
         */
        override fun get(llmConfig: LLMConfig): Nothing? = null

        override fun get(attributes: Attributes): Nothing? = null
    }

    // LEGACY
    @Deprecated("This parameter is available only to avoid breaking changes, use specific parameters instead")
    public object Unknown : LLMParameterDescriptor("unknown") {
        /**
         * Implements only the config reader and always returns null. It has no attributeKey, so it
         * cannot be looked up in Attributes.
         */
        override fun get(llmConfig: LLMConfig): Any? = null
    }
}
