package ai.grazie.model.llm

import kotlinx.serialization.Serializable

/**
 * The provider family of a language model.
 */
@Serializable
public enum class LLMType {
    /**
     * Written by constant name; renaming one changes the serialized value.
     */
    OpenAI, Anthropic, Google, Alibaba, Mistral, Meta, DeepSeek, Xai, Grazie,
}
