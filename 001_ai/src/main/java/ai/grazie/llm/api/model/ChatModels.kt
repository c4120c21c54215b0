package ai.grazie.llm.api.model

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.prompt.LLMPromptID
import ai.grazie.quota.Quota
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Credit
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Models of the LLM chat endpoint: a chat goes in, its answer streams back, one event per piece. */
public object ChatModels {
    /**
     * Each version object has its own types. A version can then change its wire shape without
     * changing the shape of the others.
     */
    public object Stream {
        /** Chat answered as plain text pieces. */
        public object V3 {
            /**
             * V3 has no parameters, and its answer is bare text pieces. It has no choice index and
             * no tool call, quota or finish events. The full answer is the pieces joined in order.
             */
            @Serializable
            public data class Request(
                val prompt: LLMPromptID,
                override var profile: LLMProfileID,
                val chat: LLMChat,
            ) : BaseRequest

            /** One piece of the answer's text. */
            @Serializable
            public data class Response(val content: String)
        }

        /** Chat with model parameters, version 5. */
        public object V5 {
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

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Chat with model parameters, version 6. */
        public object V6 {
            /**
             * Tool call arguments arrive as several ToolCall events. The content pieces with the
             * same choiceIndex and parallelToolIndex make up one call's JSON arguments. The id and
             * name are nullable, so a piece may carry neither.
             */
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

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Chat with model parameters, version 7. */
        public object V7 {
            /**
             * An event without choiceIndex belongs to choice 0. When several choices stream at
             * once, group Content by choiceIndex. A FinishMetadata event ends only the choice it
             * names.
             */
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

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Chat with model parameters, version 8. */
        public object V8 {
            /**
             * UnknownMetadata is a plain class, not a data class, so two instances are equal only
             * if they are the same object. QuotaMetadata carries both the quota after the request
             * and what this request spent.
             */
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

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }

        /** Chat with model parameters, version 9. */
        public object V9 {
            /**
             * V9 has the same fields and event names as V5 to V8. It is still kept separate, so a
             * client of one version does not depend on another.
             */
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

                /** Metadata of a kind this client does not know. */
                @Serializable
                @SerialName("UnknownMetadata")
                public class UnknownMetadata : LLMData()
            }
        }
    }
}
