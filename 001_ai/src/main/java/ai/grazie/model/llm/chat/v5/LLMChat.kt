package ai.grazie.model.llm.chat.v5

import ai.grazie.model.llm.chat.caching.LLMCachePoint
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A chat with a language model: its [messages] in order.
 */
@SafeJsExport
@Serializable
public class LLMChat(public val messages: Array<LLMChatMessage>) {
    /**
     * Arrays compare by identity, so equality, hash and text go by the messages' contents.
     */
    override fun equals(other: Any?): Boolean = other is LLMChat && messages.contentEquals(other.messages)

    override fun hashCode(): Int = messages.contentHashCode()

    override fun toString(): String = "LLMChat(messages=${messages.contentToString()})"

    /**
     * Collects messages in order; a non-null [instruction] opens the chat as a system message.
     */
    public class Builder(instruction: String? = null) {
        /**
         * cachingPoint is -1 while empty, or 0 right after a non-null instruction.
         */
        private val messages = mutableListOf<LLMChatMessage>()

        init {
            // Runs before the builder block, so the system message is always first when given.
            if (instruction != null) system(instruction)
        }

        /** The point just after the last message added so far, for prompt caching. */
        public val cachingPoint: LLMCachePoint get() = LLMCachePoint(messages.size - 1)

        public fun message(message: LLMChatMessage) {
            messages.add(message)
        }

        public fun system(content: String): Unit = message(LLMChatSystemMessage(content))

        public fun user(content: String): Unit = message(LLMChatUserMessage(content))

        public fun assistant(content: String): Unit = message(LLMChatAssistantMessageText(content))

        /**
         * A new array, so messages added later do not change a chat already built.
         */
        public fun build(): LLMChat = LLMChat(messages.toTypedArray())
    }

    public companion object {
        public fun build(instruction: String? = null, builder: Builder.() -> Unit): LLMChat = Builder(instruction).apply(builder).build()
    }
}
