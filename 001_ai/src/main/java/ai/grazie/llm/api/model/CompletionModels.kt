package ai.grazie.llm.api.model

import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Models of the LLM completion endpoint: a text goes in, its continuation streams back, one event per piece. */
public object CompletionModels {
    /**
     * Completion events have no ToolCall kind, unlike the chat events.
     */
    public object Stream {
        /** Completion answered as plain text pieces. */
        public object V3 {
            /**
             * V3 sends plain text with no parameters. Each Response is one piece of the
             * continuation, and the pieces are joined in order.
             */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val text: String,
            ) : BaseRequest

            /** One piece of the answer's text. */
            @Serializable
            public data class Response(val content: String)
        }

        /** Completion with model parameters, version 6. */
        public object V6 {
            /**
             * Here text is the text to continue, not a chat. The parameters default to empty, so
             * they may be left out.
             */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val text: String,
                val parameters: Attributes = Attributes(),
            ) : BaseRequest

            /** One event of the answer, told apart by its "type". */
            @Serializable
            public sealed class LLMData {
                /** Text of choice [choiceIndex]. */
                @Serializable
                @SerialName("Content")
                public data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                /** The caller's quota after the request and what the request spent. */
                @Suppress("DEPRECATION")
                @Serializable
                @SerialName("QuotaMetadata")
                public data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                /** Choice [choiceIndex] ended for [reason]. */
                @Serializable
                @SerialName("FinishMetadata")
                public data class FinishMetadata(val reason: String, val choiceIndex: Int = 0) : LLMData()

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Completion with model parameters, version 7. */
        public object V7 {
            /**
             * An event without choiceIndex counts as choice 0. Each choice ends with its own
             * FinishMetadata.
             */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val text: String,
                val parameters: Attributes = Attributes(),
            ) : BaseRequest

            /** One event of the answer, told apart by its "type". */
            @Serializable
            public sealed class LLMData {
                /** Text of choice [choiceIndex]. */
                @Serializable
                @SerialName("Content")
                public data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                /** The caller's quota after the request and what the request spent. */
                @Suppress("DEPRECATION")
                @Serializable
                @SerialName("QuotaMetadata")
                public data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                /** Choice [choiceIndex] ended for [reason]. */
                @Serializable
                @SerialName("FinishMetadata")
                public data class FinishMetadata(val reason: String, val choiceIndex: Int = 0) : LLMData()

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Completion with model parameters, version 8. */
        public object V8 {
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val text: String,
                val parameters: Attributes = Attributes(),
            ) : BaseRequest

            /** One event of the answer, told apart by its "type". */
            @Serializable
            public sealed class LLMData {
                /** Text of choice [choiceIndex]. */
                @Serializable
                @SerialName("Content")
                public data class Content(val content: String, val choiceIndex: Int = 0) : LLMData()

                /** The caller's quota after the request and what the request spent. */
                @Suppress("DEPRECATION")
                @Serializable
                @SerialName("QuotaMetadata")
                public data class QuotaMetadata(val updated: Quota, val spent: Credit) : LLMData()

                /** Choice [choiceIndex] ended for [reason]. */
                @Serializable
                @SerialName("FinishMetadata")
                public data class FinishMetadata(val reason: String, val choiceIndex: Int = 0) : LLMData()

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }
    }
}
