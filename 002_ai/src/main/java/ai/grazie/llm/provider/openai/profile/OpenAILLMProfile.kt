/*
 * Defines the OpenAI cloud LLM profile type, which turns flat constructor flags into the lifecycle
 * status and region string that its base class takes. A secondary constructor builds a deprecated
 * alias by copying another profile. Nested objects expose the concrete model profiles lazily by
 * delegating to definitions in sibling `models` packages. The companion gathers these profiles
 * into a lookup list and a multimedia subset, so reading either one instantiates every profile
 * that it names.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.llm.profile.CloudLLMProfile
import ai.grazie.llm.profile.ConfigurableBandwidth
import ai.grazie.llm.profile.ConfigurablePricing
import ai.grazie.llm.profile.LLMAccessLevel
import ai.grazie.llm.profile.LLMStatus
import ai.grazie.model.llm.definitions.FeatureDefinitions
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider

/**
 * The constructor packs enabled, deprecated, preview, accessLevel and replaceModel into one
 * `LLMStatus`. It keeps `openaiRegion` as a property and passes only its `configValue` to the base
 * as `region`. The secondary constructor reads `openaiRegion` back when it copies a profile. It
 * also requires `replaceModel.metadata` to carry a counter provider and maxTokens, or the `!!`
 * throws a NullPointerException. It forces `deprecated` to true and copies enabled, preview and
 * accessLevel unchanged.
 */
public open class OpenAILLMProfile(
    id: LLMProfileID,
    model: String,
    featureDefinitions: FeatureDefinitions,
    features: List<LLMFeature>,
    displayName: String,
    tokenCounter: FromResourceProvider<out LLMTokenCounter> = OpenAIApproximationTokenCounter,
    maxTokens: Int,
    maxOutputTokens: Int?,
    reasoning: Boolean = false,
    useTokensMetadataBilling: Boolean = false,
    enabled: Boolean = true,
    deprecated: Boolean = false,
    accessLevel: LLMAccessLevel,
    preview: Boolean = false,
    replaceModel: CloudLLMProfile? = null,
    val openaiRegion: OpenAIRegion = OpenAIRegion.DEFAULT,
    configurablePricing: ConfigurablePricing,
    throttling: Set<ConfigurableBandwidth> = emptySet(),
) : OpenAILLMProfileBase(
    id,
    model,
    featureDefinitions = featureDefinitions,
    features = features,
    displayName = displayName,
    tokenCounter = tokenCounter,
    maxTokens = maxTokens,
    maxOutputTokens = maxOutputTokens,
    reasoning = reasoning,
    useTokensMetadataBilling = useTokensMetadataBilling,
    lifeCycleInfo = LLMStatus(enabled, deprecated, preview, accessLevel, replaceModel),
    region = openaiRegion.configValue,
    configurablePricing = configurablePricing,
    throttling = throttling
) {
    /**
     * Creates a deprecated profile that copies the settings of [replaceModel] and points to it as its replacement.
     */
    public constructor(
        id: LLMProfileID,
        replaceModel: OpenAILLMProfile,
        displayName: String = replaceModel.baseDisplayName,
    ) : this(
        id,
        replaceModel.key,
        replaceModel.featureDefinitions,
        replaceModel.features,
        displayName,
        replaceModel.metadata?.counterProvider!!,
        replaceModel.metadata?.maxTokens!!,
        replaceModel.metadata?.maxOutputTokens,
        replaceModel.reasoning,
        replaceModel.useTokensMetadataBilling,
        replaceModel.lifeCycleInfo.enabled,
        true,
        replaceModel.lifeCycleInfo.accessLevel,
        replaceModel.lifeCycleInfo.preview,
        replaceModel,
        replaceModel.openaiRegion,
        replaceModel.configurablePricing,
        replaceModel.throttling
    )

    /**
     * Each entry here wraps a top-level definition from the `models.chat` package.
     */
    public object Chat {
        // With `by lazy`, the definition is first touched on the first read. Every later read
        // returns that same instance.
        public val ChatGPT: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.ChatGPT
        }
        public val GPT4: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4
        }
        public val GPT4Turbo: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4Turbo
        }
        public val GPT4o: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4o
        }
        public val GPT4oMini: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4oMini
        }
        public val O1: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.O1
        }
        public val O3Mini: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.O3Mini
        }
        public val O3: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.O3
        }
        public val O4Mini: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.O4Mini
        }
        public val GPT4_1: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4_1
        }
        public val GPT4_1_Mini: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4_1_Mini
        }
        public val GPT4_1_Nano: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT4_1_Nano
        }
        public val GPT5: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT5
        }
        public val GPT5_Mini: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT5_Mini
        }
        public val GPT5_Nano: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT5_Nano
        }
        public val GPT5_Codex: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.chat.GPT5_Codex
        }
    }

    /**
     * This object holds the only profile that `all` takes from the `models.completion` package.
     */
    public object Completion {
        public val InstructGPT: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.completion.InstructGPT
        }
    }

    /**
     * These entries are embedding profiles. They are listed in `all`, so `get` can find them, but
     * they are not part of `multimedia`.
     */
    public object Embedding {
        public val Ada: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.embedding.Ada
        }
        public val Small: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.embedding.Small
        }
        public val Large: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.embedding.Large
        }
    }

    /**
     * `GPT4o` and `GPT4Turbo` here share names with the entries in `Chat`, but they resolve to the
     * `models.deprecated` package, so they are separate objects. Any use outside this file gets a
     * compiler warning, not an error.
     */
    @Deprecated(
        message = "Left for backward compatibility, use other OpenAILLMProfile classes instead (see replaceModel)",
        level = DeprecationLevel.WARNING
    )
    public object DeprecatedOpenAILLMProfile {
        public val GPT4o: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.deprecated.GPT4o
        }
        public val GPT4Turbo: OpenAILLMProfile by lazy {
            ai.grazie.llm.provider.openai.profile.models.deprecated.GPT4Turbo
        }
    }

    /**
     * Both lists are lazy. The first read of either one forces every profile it names to be built.
     */
    public companion object {
        /**
         * The list holds 22 entries: 16 chat, 1 completion, 3 embedding and 2 deprecated. It is
         * built as `List<OpenAILLMProfile>` and exposed through the wider `CloudLLMProfile` type.
         * Entry order matters because `get` returns the first match.
         */
        public val all: List<CloudLLMProfile> by lazy {
            listOf<OpenAILLMProfile>(
                Chat.ChatGPT,
                Chat.GPT4,
                Chat.GPT4Turbo,
                Chat.GPT4o,
                Chat.GPT4oMini,
                Chat.O1,
                Chat.O3Mini,
                Chat.O3,
                Chat.O4Mini,
                Chat.GPT4_1,
                Chat.GPT4_1_Mini,
                Chat.GPT4_1_Nano,
                Chat.GPT5,
                Chat.GPT5_Mini,
                Chat.GPT5_Nano,
                Chat.GPT5_Codex,
                Completion.InstructGPT,
                Embedding.Ada,
                Embedding.Small,
                Embedding.Large,
                DeprecatedOpenAILLMProfile.GPT4o,
                DeprecatedOpenAILLMProfile.GPT4Turbo
            )
        }

        /**
         * This is a linear scan of `all`, and it returns null when no id matches. If two entries
         * share an id, the earlier one wins. For example, `Embedding.Small` is the 19th entry, so
         * finding it takes 18 failed comparisons first.
         */
        public operator fun get(id: LLMProfileID): CloudLLMProfile? = all.firstOrNull { it.id == id }

        /**
         * The list holds 10 of the 16 chat profiles and leaves out ChatGPT, GPT4, GPT4Turbo,
         * GPT4oMini, O3Mini and GPT5_Codex. It is a separate list from `all`, and its order
         * differs, with O4Mini placed before O3.
         */
        public val multimedia: List<LLMProfile> by lazy {
            listOf<OpenAILLMProfile>(
                Chat.GPT4o,
                Chat.O1,
                Chat.O4Mini,
                Chat.O3,
                Chat.GPT4_1,
                Chat.GPT4_1_Mini,
                Chat.GPT4_1_Nano,
                Chat.GPT5,
                Chat.GPT5_Mini,
                Chat.GPT5_Nano
            )
        }
    }
}
