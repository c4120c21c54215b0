package ai.solromex.prompt.message

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A message of a prompt: what is sent to the model ([Request]) or what it answers ([Response]).
 */
@Serializable
public sealed interface Message {
    public val content: String

    /** A message sent to the model. */
    @Serializable
    public sealed interface Request : Message

    /** A message the model answers with. */
    @Serializable
    public sealed interface Response : Message

    /** Instructions for the model. */
    @Serializable
    @SerialName("system")
    public data class System(override val content: String) : Request

    /** A user's message. */
    @Serializable
    @SerialName("user")
    public data class User(override val content: String) : Request

    /** A plain text answer of the model. */
    @Serializable
    @SerialName("assistant")
    public data class Assistant(override val content: String) : Response

    /**
     * A tool call of the model or the result sent back for it; [id] ties a result to its call.
     */
    @Serializable
    public sealed interface Tool : Message {
        /**
         * Call is a Response and Result is a Request: the model sends calls and the caller sends
         * results back. [id] may be null.
         */
        public val id: String?
        public val tool: String

        /** The model calls [tool]; [content] holds the arguments as JSON. */
        @Serializable
        @SerialName("tool_call")
        public data class Call(
            override val id: String?,
            override val tool: String,
            override val content: String,
        ) : Tool, Response

        /** The result of the call with the same [id]. */
        @Serializable
        @SerialName("tool_result")
        public data class Result(
            override val id: String?,
            override val tool: String,
            override val content: String,
        ) : Tool, Request
    }
}
