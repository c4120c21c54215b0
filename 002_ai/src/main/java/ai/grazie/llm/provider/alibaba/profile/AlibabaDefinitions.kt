/*
 * Declares which chat roles and request parameters Alibaba models accept, and validates them.
 * Chat, completion and embedding each get an AlibabaParameterDefinition with a different
 * descriptor set: the full set for chat, only code context and filename for completion, and none
 * for embedding. AlibabaRoleDefinition enforces that function calls and function responses come in
 * adjacent assistant/function pairs. AlibabaParameterDefinition range-checks sampling values after
 * the base checks. AlibabaCodeCompletion reuses the top-level definitions through
 * AlibabaDefinitionsImpl and narrows chat and embedding.
 */
package ai.grazie.llm.provider.alibaba.profile

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.LLMChatRole.Assistant
import ai.grazie.model.llm.chat.LLMChatRole.Function
import ai.grazie.model.llm.chat.LLMChatRole.System
import ai.grazie.model.llm.chat.LLMChatRole.Tool
import ai.grazie.model.llm.chat.LLMChatRole.User
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatMessage
import ai.grazie.model.llm.definitions.ChatDefinition
import ai.grazie.model.llm.definitions.CompletionDefinition
import ai.grazie.model.llm.definitions.EmbeddingDefinition
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.CompletionCodeContext
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.CompletionCodeFilename
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.FunctionCall
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.Functions
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.Length
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.ParallelToolCalls
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.Seed
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.Temperature
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.ToolChoiceAuto
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.ToolChoiceNamed
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.ToolChoiceNone
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.Tools
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.TopK
import ai.grazie.model.llm.definitions.LLMParameterDescriptor.TopP
import ai.grazie.model.llm.definitions.ParameterDefinition
import ai.grazie.model.llm.definitions.RoleDefinition
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.utils.seed
import ai.grazie.model.llm.utils.temperature
import ai.grazie.model.llm.utils.topK
import ai.grazie.model.llm.utils.topP
import ai.grazie.utils.attributes.Attributes

public object AlibabaDefinitions : FeatureDefinitions {

    /**
     * Default role set used by the chat definition; AlibabaCodeCompletion passes a smaller set.
     */
    private val roles = setOf(User, Assistant, System, Function, Tool)

    /**
     * Default descriptor set, used only where AlibabaParameterDefinition is built without an
     * argument, which here is the top-level chat definition.
     */
    private val parametersDescriptors = setOf<LLMParameterDescriptor>(
        Temperature, TopP, TopK, Seed,
        FunctionCall, Functions,
        Length,
        Tools,
        ToolChoiceAuto, ToolChoiceNone, ToolChoiceNamed,
        ParallelToolCalls
    )

    override val chatDefinition: ChatDefinition = ChatDefinition(
        roleDefinition = AlibabaRoleDefinition(),
        parameterDefinition = AlibabaParameterDefinition(),
    )

    override val completionDefinition: CompletionDefinition = CompletionDefinition(
        parameterDefinition = AlibabaParameterDefinition(
            setOf(CompletionCodeContext, CompletionCodeFilename)
        )
    )

    override val embeddingDefinition: EmbeddingDefinition = EmbeddingDefinition(
        parameterDefinition = AlibabaParameterDefinition(emptySet())
    )

    /**
     * Only chat and embedding are overridden; completionDefinition comes from the constructor
     * default, which is AlibabaDefinitions.completionDefinition.
     */
    public object AlibabaCodeCompletion : AlibabaDefinitionsImpl() {
        override val chatDefinition: ChatDefinition = ChatDefinition(
            roleDefinition = AlibabaRoleDefinition(setOf(User, Assistant, System)),
            // no parameters are supported for code completion chat
            parameterDefinition = AlibabaParameterDefinition(emptySet())
        )

        override val embeddingDefinition: EmbeddingDefinition = EmbeddingDefinition(
            parameterDefinition = AlibabaParameterDefinition(emptySet())
        )
    }

    private class AlibabaRoleDefinition(
        override val supportedRoles: Set<LLMChatRole> = roles
    ) : RoleDefinition {
        /**
         * Runs the base checks first, then walks the messages once to enforce the call/response
         * pairing in both directions. For example, [user, assistant(function call), user] fails at
         * index 1 because roles[2] is User and not Function.
         */
        override fun validateMessages(name: String, messages: Array<out LLMChatMessage>) {
            super.validateMessages(name, messages)

            val roles = messages.map { it.role }
            messages.forEachIndexed { idx, m ->
                if (m.role == Function && idx != 0) {
                    requireOrBadRequest(roles[idx - 1] == Assistant) {
                        """The function response should be after function call. 
                        |Example:
                        |    user("How's the weather today in Beijing?")
                        |    assistant("get_current_weather", "{\"location\": Beijing\", \"unit\": \"celsius\"}")
                        |    function("get_current_weather", "{\"temperature\": \"22\", \"unit\": \"celsius\", \"description\": \"Sunny\"}")""".trimMargin()
                    }
                }

                when (m) {
                    is LLMChatAssistantMessage -> {
                        if (m.isFunctionCall) {
                            // The lastIndex test comes first so that && short-circuits before
                            // roles[idx + 1] can go past the end. A function call as the final
                            // message is therefore rejected.
                            requireOrBadRequest(idx != messages.lastIndex && roles[idx + 1] == Function) {
                                """
                                Function response is required after an assistant function call Check ${idx + 1} message  
                                Example:
                                    user("How's the weather today in Beijing?")
                                    assistant("get_current_weather", "{\"location\": Beijing\", \"unit\": \"celsius\"}")
                                    function("get_current_weather", "{\"temperature\": \"22\", \"unit\": \"celsius\", \"description\": \"Sunny\"}")
                                Bad example:
                                    user("How's the weather today in Beijing?")
                                    assistant("get_current_weather", "{\"location\": Beijing\", \"unit\": \"celsius\"}")
                                    user("Hi!")
                            """.trimIndent()
                            }
                        }
                    }

                    else -> {}
                }
            }
        }
    }

    private class AlibabaParameterDefinition(
        override val supportedLLMParameterDescriptors: Set<LLMParameterDescriptor> = parametersDescriptors,
    ) : ParameterDefinition {
        /**
         * Base validation runs first; each range check below applies only when that parameter is
         * present, and absent values are skipped.
         */
        override fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
            super.validateParameters(name, parameters, profile)

            parameters.temperature?.let {
                // Half-open range: 1.99 passes, while 2.0 is rejected.
                requireOrBadRequest(it >= 0.0 && it < 2.0) {
                    "Acceptable values of temperature: [0.0: 2.0)"
                }
            }

            parameters.topP?.let {
                requireOrBadRequest(it >= 0.0 && it <= 1.0) {
                    "Acceptable values of top-p: [0.0: 1.0]"
                }
            }

            parameters.topK?.let {
                // `< 101` on an integer means 0 to 100 inclusive, matching the message.
                requireOrBadRequest(it >= 0 && it < 101) {
                    "Acceptable values of top-k: [0: 100]"
                }
            }

            parameters.seed?.let {
                // The upper bound cannot be exceeded by any Long, so in effect only negative seeds
                // are rejected here.
                requireOrBadRequest(it >= 0 && it <= Long.MAX_VALUE) {
                    "Acceptable values of seed: [0: ${Long.MAX_VALUE}]"
                }
            }

        }
    }

    /**
     * Constructor defaults point at the top-level object's definitions, so a subclass only
     * overrides the parts that differ. AlibabaCodeCompletion overrides chat and embedding this way
     * and keeps the default completion definition.
     */
    public abstract class AlibabaDefinitionsImpl(
        override open val chatDefinition: ChatDefinition = AlibabaDefinitions.chatDefinition,
        override open val completionDefinition: CompletionDefinition = AlibabaDefinitions.completionDefinition,
        override open val embeddingDefinition: EmbeddingDefinition = AlibabaDefinitions.embeddingDefinition
    ) : FeatureDefinitions
}
