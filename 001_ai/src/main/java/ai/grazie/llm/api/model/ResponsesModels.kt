package ai.grazie.llm.api.model

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Models of the LLM responses endpoint: a chat goes in, its answer streams back as [Stream.V8.LLMData] events. */
public object ResponsesModels {
    /**
     * V8 and V9 have the same shape. Unlike the chat events, they add a ReasoningData event.
     */
    public object Stream {
        /** Request and streamed answer of the responses endpoint, version 8. */
        public object V8 {
            /** The [chat] to answer with the model of [profile], logged under [prompt], with the model [parameters]. */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val chat: LLMChat,
                val parameters: Attributes = Attributes(),
            ) : BaseRequest

            /** One event of the answer, told apart by its "type". */
            @Serializable
            public sealed class LLMData {
                /** Text of choice [choiceIndex]. */
                @Serializable
                @SerialName("Content")
                public data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                /** A piece of tool call number [parallelToolIndex] of choice [choiceIndex]; [content] is a piece of its JSON arguments. */
                @Serializable
                @SerialName("ToolCall")
                public data class ToolCall(
                    val choiceIndex: Int = 0,
                    val parallelToolIndex: Int = 0,
                    val id: String? = null,
                    val name: String? = null,
                    val content: String,
                ) : LLMData()

                /** The caller's quota after the request and what the request spent. */
                @Suppress("DEPRECATION")
                @Serializable
                @SerialName("QuotaMetadata")
                public data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                /** Choice [choiceIndex] ended for [reason]. */
                @Serializable
                @SerialName("FinishMetadata")
                public data class FinishMetadata(val reason: String, val choiceIndex: Int = 0) : LLMData()

                /** Reasoning of the model: its [summary] parts and, if any, the encrypted content. */
                @Serializable
                @SerialName("ReasoningData")
                public data class ReasoningData(
                    val id: String,
                    val summary: List<Summary> = emptyList(),
                    val encryptedContent: String? = null,
                    val status: String? = null,
                ) : LLMData() {
                    /**
                     * A Summary is a plain nested class, not part of the sealed hierarchy. Its own
                     * "type" field therefore does not clash with the event's "type" discriminator.
                     * Only the id is required: a missing summary decodes as an empty list, and
                     * missing encryptedContent or status decodes as null.
                     */
                    @Serializable
                    public data class Summary(val type: String, val text: String)
                }

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Request and streamed answer of the responses endpoint, version 9. */
        public object V9 {
            /** The [chat] to answer with the model of [profile], logged under [prompt], with the model [parameters]. */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val chat: LLMChat,
                val parameters: Attributes = Attributes(),
            ) : BaseRequest

            /** One event of the answer, told apart by its "type". */
            @Serializable
            public sealed class LLMData {
                /** Text of choice [choiceIndex]. */
                @Serializable
                @SerialName("Content")
                public data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                /** A piece of tool call number [parallelToolIndex] of choice [choiceIndex]; [content] is a piece of its JSON arguments. */
                @Serializable
                @SerialName("ToolCall")
                public data class ToolCall(
                    val choiceIndex: Int = 0,
                    val parallelToolIndex: Int = 0,
                    val id: String? = null,
                    val name: String? = null,
                    val content: String,
                ) : LLMData()

                /** The caller's quota after the request and what the request spent. */
                @Suppress("DEPRECATION")
                @Serializable
                @SerialName("QuotaMetadata")
                public data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                /** Choice [choiceIndex] ended for [reason]. */
                @Serializable
                @SerialName("FinishMetadata")
                public data class FinishMetadata(val reason: String, val choiceIndex: Int = 0) : LLMData()

                /** Reasoning of the model: its [summary] parts and, if any, the encrypted content. */
                @Serializable
                @SerialName("ReasoningData")
                public data class ReasoningData(
                    val id: String,
                    val summary: List<Summary> = emptyList(),
                    val encryptedContent: String? = null,
                    val status: String? = null,
                ) : LLMData() {
                    /**
                     * The rules are the same as in V8. Decoding a ReasoningData event fails
                     * without an id, while every other field may be left out.
                     */
                    @Serializable
                    public data class Summary(val type: String, val text: String)
                }

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }
    }
}
