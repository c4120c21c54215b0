/*
 * Declares, for each OpenAI model family, which chat roles, request parameters, image types and
 * preset configurations the provider accepts, as FeatureDefinitions values. The outer object
 * builds shared chat, completion and embedding definitions from private descriptor and role sets.
 * The abstract OpenAiDefinitionsImpl defaults each of its three slots to those shared values, so
 * each nested model object overrides only the slots that differ. Chat media goes through
 * OpenAIMediaDataDefinition, which runs the interface's own media validation and then rejects any
 * media message whose estimated decoded size is over 45 MB. Nested objects read the outer object's
 * properties, so first touching any model object also initializes OpenAIDefinitions.
 */
package ai.grazie.llm.provider.openai.profile.definitions

import ai.grazie.model.cloud.ContentType
import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatMediaMessage
import ai.grazie.model.llm.definitions.ChatDefinition
import ai.grazie.model.llm.definitions.CompletionDefinition
import ai.grazie.model.llm.definitions.EmbeddingDefinition
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.definitions.MediaDataDefinition
import ai.grazie.model.llm.definitions.ParameterDefinition
import ai.grazie.model.llm.definitions.RoleDefinition
import ai.grazie.model.llm.parameters.LLMConfigurationOptions
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.attributes.Attributes

/**
 * Acts as the default FeatureDefinitions for OpenAI and as the shared source of role and parameter
 * sets for the model objects below. Its properties initialize top to bottom, so the private sets
 * must stay declared above the definitions built from them; moving one below would pass an
 * uninitialized value into a constructor.
 */
object OpenAIDefinitions : FeatureDefinitions {
    /**
     * Holds the 14 chat parameters shared by the default chat definition, GPT4Turbo and GPT4o;
     * those two build new sets from it with the plus operator rather than changing it. It covers
     * sampling (Temperature, TopP, Seed), the legacy function-call pair, all four tool-choice
     * modes, Length, NumberOfChoices, ParallelToolCalls and an OpenAI-specific temperature
     * descriptor.
     */
    private val chatParametersDescriptors: Set<LLMParameterDescriptor> = setOf(
        LLMParameterDescriptor.Temperature, LLMParameterDescriptor.TopP, LLMParameterDescriptor.Seed,
        LLMParameterDescriptor.FunctionCall, LLMParameterDescriptor.Functions,
        LLMParameterDescriptor.Tools, LLMParameterDescriptor.ToolChoiceNamed, LLMParameterDescriptor.ToolChoiceAuto,
        LLMParameterDescriptor.ToolChoiceRequired, LLMParameterDescriptor.ToolChoiceNone, LLMParameterDescriptor.Length,
        LLMParameterDescriptor.NumberOfChoices, LLMParameterDescriptor.ParallelToolCalls,
        LLMParameterDescriptor.OpenAIChatTemperature,
    )

    /**
     * The completion endpoint accepts only the generic temperature and its OpenAI-specific
     * variant. The default completionDefinition is the only place in this file that uses this set.
     */
    private val completionParametersDescriptors: Set<LLMParameterDescriptor> = setOf(
        LLMParameterDescriptor.Temperature, LLMParameterDescriptor.OpenAICompletionTemperature,
    )

    /**
     * Lists all five chat roles. OpenAiRoleDefinition takes it as its default, so it must be
     * initialized before chatDefinition constructs OpenAiRoleDefinition() during this object's
     * initialization.
     */
    private val roles: Set<LLMChatRole> = setOf(
        LLMChatRole.System,
        LLMChatRole.User,
        LLMChatRole.Assistant,
        LLMChatRole.Function,
        LLMChatRole.Tool,
    )

    /**
     * Provides the chat definition used when a model object does not override chat. It allows all
     * five roles and the 14 shared parameters, and it sets neither configuration defaults nor a
     * media definition.
     */
    override val chatDefinition = ChatDefinition(
        roleDefinition = OpenAiRoleDefinition(),
        parameterDefinition = ChatParameterDefinition(chatParametersDescriptors)
    )

    /**
     * Used unchanged by every model object in this file, since none of them passes its own
     * completionDefinition.
     */
    override val completionDefinition = CompletionDefinition(
        parameterDefinition = CompletionParameterDefinition(completionParametersDescriptors)
    )

    /**
     * The default embedding definition accepts no parameters. Text3Embedding replaces it to allow
     * Dimension.
     */
    override val embeddingDefinition = EmbeddingDefinition(
        parameterDefinition = EmbeddingParameterDefinition(emptySet())
    )

    /**
     * Lets each model object pass only the definitions it changes, while the others fall back to
     * the outer object's shared values through these default arguments. For example,
     * Text3Embedding passes only embeddingDefinition and so keeps the shared chat definition with
     * all five roles and 14 parameters.
     */
    abstract class OpenAiDefinitionsImpl(
        override val chatDefinition: ChatDefinition = OpenAIDefinitions.chatDefinition,
        override val completionDefinition: CompletionDefinition = OpenAIDefinitions.completionDefinition,
        override val embeddingDefinition: EmbeddingDefinition = OpenAIDefinitions.embeddingDefinition
    ) : FeatureDefinitions

    /**
     * Reuses the shared role definition (all five roles) and extends the shared parameter set with
     * ResponseFormat, giving 15 descriptors. The reproduce option maps to a lambda that writes
     * Seed 0 and Temperature 0.0 into the given attributes and returns whatever the second put
     * returns. No media definition is passed, so ChatDefinition's own default applies.
     */
    object GPT4Turbo : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAIDefinitions.chatDefinition.roleDefinition,
            parameterDefinition = GPT4TurboParameterDefinition(supportedLLMParameterDescriptors = OpenAIDefinitions.chatParametersDescriptors + LLMParameterDescriptor.ResponseFormat),
            modelConfigurationDefaults = mapOf(
                LLMConfigurationOptions.reproduce to { attributes: Attributes ->
                    attributes.put(LLMParameters.Seed, Attributes.Value.Long(0L))
                        .put(LLMParameters.Temperature, Attributes.Value.Double(0.0))
                },
            )
        )
    )

    /**
     * Takes the shared 14 chat parameters plus ResponseFormat, PredictedOutput and PromptCacheKey,
     * giving 17, and keeps the same reproduce preset as GPT4Turbo (Seed 0, Temperature 0.0). It is
     * the first model here to accept images: JPEG, PNG, GIF and WebP, with maxNumber 500, and each
     * image is held to the 45 MB size check below.
     */
    object GPT4o: OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAIDefinitions.chatDefinition.roleDefinition,
            parameterDefinition = GPT4OParameterDefinition(
                supportedLLMParameterDescriptors = OpenAIDefinitions.chatParametersDescriptors +
                    LLMParameterDescriptor.ResponseFormat +
                    LLMParameterDescriptor.PredictedOutput +
                    LLMParameterDescriptor.PromptCacheKey
            ),
            modelConfigurationDefaults = mapOf(
                LLMConfigurationOptions.reproduce to { attributes: Attributes ->
                    attributes.put(LLMParameters.Seed, Attributes.Value.Long(0L))
                        .put(LLMParameters.Temperature, Attributes.Value.Double(0.0))
                },
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Allows four roles and drops Function, so chats carrying a Function-role message fall outside
     * its supported roles. Its ten parameters leave out Temperature, TopP, the legacy
     * function-call pair and ParallelToolCalls, and they add ReasoningEffort. There is no
     * reproduce preset, and it accepts the same four image types with maxNumber 500.
     */
    object O1 : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = O1ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            ),
        )
    )

    /**
     * Uses the same four roles and the same ten parameters as O1, but through
     * O3ParameterDefinition. Unlike O1, O3 and O4Mini, it passes no mediaDataDefinition, so image
     * handling falls to ChatDefinition's own default.
     */
    object O3Mini: OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = O3ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                )
            )
        )
    )

    /**
     * Matches O1's roles, images and parameters, adds PromptCacheKey for a total of eleven
     * descriptors, and uses O4ParameterDefinition.
     */
    object O4Mini: OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = O4ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.PromptCacheKey
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            ),
        )
    )

    /**
     * Has the same roles and parameter list as O3Mini and the same O3ParameterDefinition class. It
     * differs from O3Mini only in adding the four-type image definition with maxNumber 500.
     */
    object O3 : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = O3ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            ),
        )
    )

    /**
     * Allows all five roles, including Function, and 15 parameters: sampling controls (TopP,
     * Temperature, Seed), the legacy function-call pair, all tool-choice modes, ParallelToolCalls,
     * ResponseFormat and PredictedOutput. It lists its set explicitly instead of extending the
     * shared one, so it lacks OpenAIChatTemperature. There is no reproduce preset.
     */
    object GPT4_1 : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Function,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT4_1ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.TopP,
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.Temperature,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.FunctionCall,
                    LLMParameterDescriptor.Functions,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.PredictedOutput,
                    LLMParameterDescriptor.ParallelToolCalls,
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Has the same roles, images and parameter class as GPT4_1, but the set leaves out
     * PredictedOutput, giving 14 descriptors.
     */
    object GPT4_1_Mini : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Function,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT4_1ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.TopP,
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.Temperature,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.FunctionCall,
                    LLMParameterDescriptor.Functions,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Matches GPT4_1_Mini exactly: five roles, the same 14 parameters without PredictedOutput, and
     * the same image rules.
     */
    object GPT4_1_Nano : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Function,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT4_1ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.TopP,
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.Seed,
                    LLMParameterDescriptor.Temperature,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.NumberOfChoices,
                    LLMParameterDescriptor.FunctionCall,
                    LLMParameterDescriptor.Functions,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Allows four roles, without Function. Its eleven parameters leave out Temperature, TopP,
     * Seed, NumberOfChoices and the legacy function-call pair, and add ReasoningEffort, Verbosity
     * and PromptCacheKey. It accepts the four image types with maxNumber 500.
     */
    object GPT5 : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT5ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.Verbosity,
                    LLMParameterDescriptor.PromptCacheKey
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Has the same roles, parameter class, eleven descriptors and image rules as GPT5.
     */
    object GPT5_Mini : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT5ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.Verbosity,
                    LLMParameterDescriptor.PromptCacheKey
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Has the same roles, parameter class, eleven descriptors and image rules as GPT5 and
     * GPT5_Mini.
     */
    object GPT5_Nano : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT5ParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.Verbosity,
                    LLMParameterDescriptor.PromptCacheKey
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Has the same roles, eleven descriptors and image rules as GPT5, but validates them through
     * GPT5CodexParameterDefinition instead of GPT5ParameterDefinition.
     */
    object GPT5Codex : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                    LLMChatRole.Tool,
                )
            ),
            parameterDefinition = GPT5CodexParameterDefinition(
                supportedLLMParameterDescriptors = setOf(
                    LLMParameterDescriptor.Length,
                    LLMParameterDescriptor.ResponseFormat,
                    LLMParameterDescriptor.Tools,
                    LLMParameterDescriptor.ToolChoiceNamed,
                    LLMParameterDescriptor.ToolChoiceAuto,
                    LLMParameterDescriptor.ToolChoiceRequired,
                    LLMParameterDescriptor.ToolChoiceNone,
                    LLMParameterDescriptor.ParallelToolCalls,
                    LLMParameterDescriptor.ReasoningEffort,
                    LLMParameterDescriptor.Verbosity,
                    LLMParameterDescriptor.PromptCacheKey
                )
            ),
            mediaDataDefinition = OpenAIMediaDataDefinition(
                supportedTypes = setOf(
                    ContentType.Image.JPEG,
                    ContentType.Image.PNG,
                    ContentType.Image.GIF,
                    ContentType.Image.WebP
                ),
                maxNumber = 500
            )
        )
    )

    /**
     * Overrides chat with three roles (User, Assistant and System, with no Function or Tool) and
     * an empty CompletionParameterDefinition as its parameter definition, so no chat parameters
     * are listed. It also passes its own empty embedding definition and keeps the shared
     * completion definition.
     */
    object InstructGPT : OpenAiDefinitionsImpl(
        chatDefinition = ChatDefinition(
            roleDefinition = OpenAiRoleDefinition(
                supportedRoles = setOf(
                    LLMChatRole.User,
                    LLMChatRole.Assistant,
                    LLMChatRole.System,
                )
            ),
            parameterDefinition = CompletionParameterDefinition(emptySet())
        ),
        embeddingDefinition = EmbeddingDefinition(EmbeddingParameterDefinition(emptySet()))
    )

    /**
     * Overrides only embedding, allowing the Dimension parameter through
     * Text3EmbeddingParameterDefinition. Its chat and completion definitions stay the shared
     * defaults.
     */
    object Text3Embedding : OpenAiDefinitionsImpl(
        embeddingDefinition = EmbeddingDefinition(
            parameterDefinition = Text3EmbeddingParameterDefinition(
                supportedLLMParameterDescriptors = setOf(LLMParameterDescriptor.Dimension)
            )
        )
    )

    /**
     * Overrides embedding with a new definition that, like the shared one, lists no parameters.
     * Chat and completion stay the shared defaults.
     */
    object Ada : OpenAiDefinitionsImpl(
        embeddingDefinition = EmbeddingDefinition(EmbeddingParameterDefinition(emptySet()))
    )

    /**
     * Wraps a role set for RoleDefinition. When no set is given, it uses the outer five-role set,
     * which is how the default chatDefinition gets all five roles.
     */
    private class OpenAiRoleDefinition(override val supportedRoles: Set<LLMChatRole> = OpenAIDefinitions.roles) : RoleDefinition

    /**
     * Holds the accepted media content types and a nullable maximum count, and adds a per-message
     * size limit on top of the interface's media validation. Every model here passes the same four
     * image types and 500.
     */
    private class OpenAIMediaDataDefinition(
        override val supportedTypes: Set<ContentType>,
        override val maxNumber: Int?
    ) : MediaDataDefinition {
        /**
         * Validation runs in two stages in a fixed order. The inherited check runs first, and if
         * it throws, the size loop below never runs. An empty chat, or one with no media messages,
         * passes the size stage without any checks.
         */
        override fun validateMediaData(name: String, chat: LLMChat) {
            // Keeps the MediaDataDefinition default validation; dropping this call would leave
            // only the size limit below.
            super.validateMediaData(name, chat)

            // Only top-level messages that are LLMChatMediaMessage instances are collected; text
            // and other message kinds are skipped.
            val mediaElements = chat.messages.filterIsInstance<LLMChatMediaMessage>()

            // Each message is measured on its own, with no running total. Ten messages of 40 MB
            // each therefore all pass, even though together they reach 400 MB.
            mediaElements.forEach { mediaMessageElement ->
                // Estimated decoded size in megabytes (encoded text is ~4/3 of the raw bytes)
                val mediaSizeMB = mediaMessageElement.data.length * 0.75 / 1024 / 1024

                // The limit is inclusive. A data string of 62,914,560 characters gives 62,914,560
                // × 0.75 = 47,185,920 bytes, divided by 1,048,576 that is exactly 45.0, so it
                // passes. One more character gives 47,185,920.75 bytes, which is just over 45.0
                // and fails the request through requireOrBadRequest with this message.
                requireOrBadRequest(mediaSizeMB <= 45.0) { "Media size exceeds the limit" }
            }
        }
    }
}
