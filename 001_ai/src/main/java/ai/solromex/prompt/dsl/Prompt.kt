package ai.solromex.prompt.dsl

import ai.solromex.prompt.message.Message
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.text.TextContentBuilder
import kotlinx.serialization.Serializable

/**
 * A conversation with a model: its [messages] in order, named by [id], sent with [params].
 */
@Serializable
public data class Prompt(
    public val messages: List<Message>,
    public val id: String,
    public val params: LLMParams = LLMParams(),
)

/**
 * Adds messages to a prompt, after the [messages] it starts from.
 */
public class PromptBuilder(
    private val id: String,
    private val params: LLMParams = LLMParams(),
    messages: List<Message> = emptyList(),
) {
    /**
     * A copy, so the caller's list is never changed by the builder.
     */
    private val messages = messages.toMutableList()

    /** A system message. */
    public fun system(content: String) {
        messages += Message.System(content)
    }

    /** A system message built as text. */
    public fun system(init: TextContentBuilder.() -> Unit) {
        // Delegates to system(String), so both forms add exactly one message.
        system(TextContentBuilder().apply(init).build())
    }

    /** A user message. */
    public fun user(content: String) {
        messages += Message.User(content)
    }

    /** A user message built as text. */
    public fun user(init: TextContentBuilder.() -> Unit) {
        user(TextContentBuilder().apply(init).build())
    }

    /** Any message. */
    public fun message(message: Message) {
        // Added as given, with no check on its kind or position.
        messages += message
    }

    /** Tool results. */
    public fun tool(init: ToolMessageBuilder.() -> Unit) {
        // ToolMessageBuilder is inner, so results land in this builder's messages in call order,
        // between the other messages.
        ToolMessageBuilder().init()
    }

    /** Adds tool messages. */
    public inner class ToolMessageBuilder {
        /** The result of a tool call. */
        public fun result(result: Message.Tool.Result) {
            messages += result
        }
    }

    /** The prompt built. */
    public fun build(): Prompt = Prompt(messages.toList(), id, params)
}

/**
 * Builds a prompt named [id] with [params] and the messages [build] adds.
 */
public fun prompt(id: String, params: LLMParams = LLMParams(), build: PromptBuilder.() -> Unit): Prompt =
    PromptBuilder(id, params).apply(build).build()
