/*
 * Declares the LLM gateway's HTTP endpoints as singleton descriptors. Each descriptor fixes a path
 * and an HTTP method, whether the reply is a server-sent event stream, and the TypeInfo of its
 * request and response models. Endpoints are grouped by feature (completion, chat, responses,
 * embedding, profiles, credits, and raw provider pass-through) and then by version, so a caller
 * names one object, such as LlmAPI.Chat.Stream.V9, and gets all of its wire details together.
 * Streaming versions V7 and later also nest an LLMDataSerializer for their event type. Nothing is
 * mutable; every value is set once when its object is first initialized.
 */
package ai.grazie.api.gateway.api.llm

import ai.grazie.llm.api.model.ChatModels
import ai.grazie.llm.api.model.CompletionModels
import ai.grazie.llm.api.model.CreditsModels
import ai.grazie.llm.api.model.EmbeddingModels
import ai.grazie.llm.api.model.ProfilesModels
import ai.grazie.llm.api.model.ResponsesModels
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.RequestTypedApi
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.UnitTypedApi
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEventSerializer
import ai.grazie.model.cloud.typeInfo
import ai.grazie.swagger.OpenApiClientIgnore
import ai.grazie.swagger.OpenApiIgnore
import ai.grazie.utils.annotations.ExperimentalAPI
import kotlinx.serialization.json.JsonObject

/**
 * Pure namespace: it has no members of its own, only nested groups whose objects implement
 * TypedApi, UnitTypedApi or RequestTypedApi.
 */
public object LlmAPI {
    /**
     * All four completion stream versions are deprecated in favour of Chat. V3 is typed with a
     * Response model, while V6 to V8 are typed with LLMData.
     */
    public object Complete {
        @OpenApiClientIgnore
        public object Stream {
            @Deprecated(
                message = "Usage of `complete` endpoint is discouraged. use `chat` instead to get chat completion. JBAI-11923",
            )
            /**
             * Adding a version means copying this shape: a new object with its own request and
             * response models and a path ending in the matching version suffix.
             */
            public object V3 : TypedApi<CompletionModels.Stream.V3.Request, CompletionModels.Stream.V3.Response> {
                /**
                 * typeInfo() takes its type argument from the declared property type, so the
                 * generic argument here must stay in step with the one in the TypedApi supertype.
                 */
                override val responseType: TypeInfo<CompletionModels.Stream.V3.Response> = typeInfo()
                override val requestType: TypeInfo<CompletionModels.Stream.V3.Request> = typeInfo()
                /**
                 * Marks the reply as a server-sent event stream; every Complete, Chat and
                 * Responses stream descriptor sets this to true.
                 */
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                /**
                 * The path version suffix matches the object name here (V3 to v3), as it does in
                 * every versioned path of the Complete, Chat and Responses groups.
                 */
                override val path: String = "/llm/complete/stream/v3"
            }

            @Deprecated(
                message = "Usage of `complete` endpoint is discouraged. use `chat` instead to get chat completion. JBAI-11923",
            )
            public object V6 : TypedApi<CompletionModels.Stream.V6.Request, CompletionModels.Stream.V6.LLMData> {
                override val responseType: TypeInfo<CompletionModels.Stream.V6.LLMData> = typeInfo()
                override val requestType: TypeInfo<CompletionModels.Stream.V6.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/complete/stream/v6"
            }

            @Deprecated(
                message = "Usage of `complete` endpoint is discouraged. use `chat` instead to get chat completion. JBAI-11923",
            )
            public object V7 : TypedApi<CompletionModels.Stream.V7.Request, CompletionModels.Stream.V7.LLMData> {
                override val responseType: TypeInfo<CompletionModels.Stream.V7.LLMData> = typeInfo()
                override val requestType: TypeInfo<CompletionModels.Stream.V7.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/complete/stream/v7"

                /**
                 * Built from three things: the LLMData class, its generated serializer, and the
                 * serializer of its nested UnknownMetadata type. A new version with its own
                 * LLMData needs its own object like this one, naming that version's types.
                 */
                public object LLMDataSerializer : ContinuousSSEEventSerializer<CompletionModels.Stream.V7.LLMData>(
                    CompletionModels.Stream.V7.LLMData::class,
                    CompletionModels.Stream.V7.LLMData.serializer(),
                    CompletionModels.Stream.V7.LLMData.UnknownMetadata.serializer()
                )
            }

            @Deprecated(
                message = "Usage of `complete` endpoint is discouraged. use `chat` instead to get chat completion. JBAI-11923",
            )
            /**
             * Same shape as V7, but it points to the V8 request and data models and has its own
             * serializer object.
             */
            public object V8 : TypedApi<CompletionModels.Stream.V8.Request, CompletionModels.Stream.V8.LLMData> {
                override val responseType: TypeInfo<CompletionModels.Stream.V8.LLMData> = typeInfo()
                override val requestType: TypeInfo<CompletionModels.Stream.V8.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/complete/stream/v8"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<CompletionModels.Stream.V8.LLMData>(
                    CompletionModels.Stream.V8.LLMData::class,
                    CompletionModels.Stream.V8.LLMData.serializer(),
                    CompletionModels.Stream.V8.LLMData.UnknownMetadata.serializer()
                )
            }
        }
    }

    /**
     * Six chat stream versions are declared. V3 is typed with a Response model, while V5 to V9 are
     * typed with LLMData. Only V7, V8 and V9 nest an LLMDataSerializer.
     */
    public object Chat {
        public object Stream {

            /**
             * Every Chat stream version except V9 carries OpenApiClientIgnore.
             */
            @OpenApiClientIgnore
            public object V3 : TypedApi<ChatModels.Stream.V3.Request, ChatModels.Stream.V3.Response> {
                override val responseType: TypeInfo<ChatModels.Stream.V3.Response> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V3.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v3"
            }

            @OpenApiClientIgnore
            public object V5 : TypedApi<ChatModels.Stream.V5.Request, ChatModels.Stream.V5.LLMData> {
                override val responseType: TypeInfo<ChatModels.Stream.V5.LLMData> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V5.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v5"
            }


            @OpenApiClientIgnore
            public object V6 : TypedApi<ChatModels.Stream.V6.Request, ChatModels.Stream.V6.LLMData> {
                override val responseType: TypeInfo<ChatModels.Stream.V6.LLMData> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V6.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v6"
            }

            @OpenApiClientIgnore
            public object V7 : TypedApi<ChatModels.Stream.V7.Request, ChatModels.Stream.V7.LLMData> {
                override val responseType: TypeInfo<ChatModels.Stream.V7.LLMData> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V7.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v7"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V7.LLMData>(
                    ChatModels.Stream.V7.LLMData::class,
                    ChatModels.Stream.V7.LLMData.serializer(),
                    ChatModels.Stream.V7.LLMData.UnknownMetadata.serializer()
                )
            }

            @OpenApiClientIgnore
            public object V8 : TypedApi<ChatModels.Stream.V8.Request, ChatModels.Stream.V8.LLMData> {
                override val responseType: TypeInfo<ChatModels.Stream.V8.LLMData> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V8.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v8"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V8.LLMData>(
                    ChatModels.Stream.V8.LLMData::class,
                    ChatModels.Stream.V8.LLMData.serializer(),
                    ChatModels.Stream.V8.LLMData.UnknownMetadata.serializer()
                )
            }

            /**
             * The only Chat stream version without OpenApiClientIgnore. Its request, data and
             * serializer types all come from ChatModels.Stream.V9, so a change to those models
             * changes this endpoint's wire format.
             */
            public object V9 : TypedApi<ChatModels.Stream.V9.Request, ChatModels.Stream.V9.LLMData> {
                override val responseType: TypeInfo<ChatModels.Stream.V9.LLMData> = typeInfo()
                override val requestType: TypeInfo<ChatModels.Stream.V9.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/chat/stream/v9"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<ChatModels.Stream.V9.LLMData>(
                    ChatModels.Stream.V9.LLMData::class,
                    ChatModels.Stream.V9.LLMData.serializer(),
                    ChatModels.Stream.V9.LLMData.UnknownMetadata.serializer()
                )
            }
        }
    }

    /**
     * The ExperimentalAPI mark sits on the group, so it covers both of its versions.
     */
    @ExperimentalAPI
    public object Responses {
        /**
         * The Responses group starts at V8, and both of its versions nest an LLMDataSerializer.
         */
        public object Stream {

            /**
             * V8 carries OpenApiClientIgnore and V9 does not, the same split as between Chat V8
             * and Chat V9.
             */
            @OpenApiClientIgnore
            public object V8 : TypedApi<ResponsesModels.Stream.V8.Request, ResponsesModels.Stream.V8.LLMData> {
                override val responseType: TypeInfo<ResponsesModels.Stream.V8.LLMData> = typeInfo()
                override val requestType: TypeInfo<ResponsesModels.Stream.V8.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/responses/stream/v8"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<ResponsesModels.Stream.V8.LLMData>(
                    ResponsesModels.Stream.V8.LLMData::class,
                    ResponsesModels.Stream.V8.LLMData.serializer(),
                    ResponsesModels.Stream.V8.LLMData.UnknownMetadata.serializer()
                )
            }

            /**
             * Mirrors Chat.Stream.V9 in shape, but uses the ResponsesModels types and the
             * /llm/responses path.
             */
            public object V9 : TypedApi<ResponsesModels.Stream.V9.Request, ResponsesModels.Stream.V9.LLMData> {
                override val responseType: TypeInfo<ResponsesModels.Stream.V9.LLMData> = typeInfo()
                override val requestType: TypeInfo<ResponsesModels.Stream.V9.Request> = typeInfo()
                override val isSse: Boolean = true
                override val httpMethod = HttpMethod.Post
                override val path: String = "/llm/responses/stream/v9"

                public object LLMDataSerializer : ContinuousSSEEventSerializer<ResponsesModels.Stream.V9.LLMData>(
                    ResponsesModels.Stream.V9.LLMData::class,
                    ResponsesModels.Stream.V9.LLMData.serializer(),
                    ResponsesModels.Stream.V9.LLMData.UnknownMetadata.serializer()
                )
            }
        }
    }

    /**
     * Embedding calls are plain POST requests with typed request and response models. None of
     * these objects overrides isSse, so each keeps the value that TypedApi itself defines.
     */
    public object Embedding {
        @Deprecated("In favor of V2")
        @OpenApiClientIgnore
        public object V1 : TypedApi<EmbeddingModels.V1.Request, EmbeddingModels.V1.Response> {
            override val responseType: TypeInfo<EmbeddingModels.V1.Response> = typeInfo()
            override val requestType: TypeInfo<EmbeddingModels.V1.Request> = typeInfo()
            override val httpMethod = HttpMethod.Post
            override val path: String = "/llm/embedding"
        }

        @OpenApiClientIgnore
        public object V2 : TypedApi<EmbeddingModels.V2.Request, EmbeddingModels.V2.Response> {
            override val responseType: TypeInfo<EmbeddingModels.V2.Response> = typeInfo()
            override val requestType: TypeInfo<EmbeddingModels.V2.Request> = typeInfo()
            override val httpMethod = HttpMethod.Post
            override val path: String = "/llm/embedding/v2"
        }

        /**
         * The only Embedding version without OpenApiClientIgnore. The version numbers skip from V2
         * to V9.
         */
        public object V9 : TypedApi<EmbeddingModels.V9.Request, EmbeddingModels.V9.Response> {
            override val responseType: TypeInfo<EmbeddingModels.V9.Response> = typeInfo()
            override val requestType: TypeInfo<EmbeddingModels.V9.Request> = typeInfo()
            override val httpMethod = HttpMethod.Post
            override val path: String = "/llm/embedding/v9"
        }
    }

    /**
     * Profiles are fetched with GET. UnitTypedApi takes only a response type, so none of these
     * versions declares a request model.
     */
    public object Profiles {
        @Deprecated("In favor of V2")
        @OpenApiClientIgnore
        public object V1 : UnitTypedApi<ProfilesModels.V1.Response> {
            override val responseType: TypeInfo<ProfilesModels.V1.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles"
        }

        @Deprecated("In favor of V3")
        @OpenApiClientIgnore
        public object V2 : UnitTypedApi<ProfilesModels.V2.Response> {
            override val responseType: TypeInfo<ProfilesModels.V2.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v2"
        }

        @OpenApiClientIgnore
        public object V3 : UnitTypedApi<ProfilesModels.V3.Response> {
            override val responseType: TypeInfo<ProfilesModels.V3.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v3"
        }

        @OpenApiClientIgnore
        public object V4 : UnitTypedApi<ProfilesModels.V4.Response> {
            override val responseType: TypeInfo<ProfilesModels.V4.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v4"
        }

        @OpenApiClientIgnore
        public object V5 : UnitTypedApi<ProfilesModels.V5.Response> {
            override val responseType: TypeInfo<ProfilesModels.V5.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v5"
        }

        @OpenApiClientIgnore
        public object V6 : UnitTypedApi<ProfilesModels.V6.Response> {
            override val responseType: TypeInfo<ProfilesModels.V6.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v6"
        }

        @OpenApiClientIgnore
        public object V7 : UnitTypedApi<ProfilesModels.V7.Response> {
            override val responseType: TypeInfo<ProfilesModels.V7.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v7"
        }

        @OpenApiClientIgnore
        public object V8 : UnitTypedApi<ProfilesModels.V8.Response> {
            override val responseType: TypeInfo<ProfilesModels.V8.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v8"
        }

        /**
         * The only Profiles version without OpenApiClientIgnore.
         */
        public object V9 : UnitTypedApi<ProfilesModels.V9.Response> {
            override val responseType: TypeInfo<ProfilesModels.V9.Response> = typeInfo()
            override val httpMethod = HttpMethod.Get
            override val path: String = "/llm/profiles/v9"
        }
    }

    /**
     * Credits has a single version, sent as a POST with typed request and response models, with no
     * stream flag and no ignore annotation.
     */
    public object Credits {
        public object V1 : TypedApi<CreditsModels.V1.Request, CreditsModels.V1.Response> {
            override val responseType: TypeInfo<CreditsModels.V1.Response> = typeInfo()
            override val requestType: TypeInfo<CreditsModels.V1.Request> = typeInfo()
            override val httpMethod = HttpMethod.Post
            override val path: String = "/llm/credits/v1"
        }
    }

    /**
     * A class rather than an object. Its nested objects are still reached through the class name
     * with no instance, for example LlmAPI.OpenAIAPI.ResponsesV1. Each endpoint appears twice:
     * once under an llm/openai/ path, and once with an LLM-prefixed name under an openai/ path.
     */
    public class OpenAIAPI {
        @OpenApiIgnore
        public object ResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            /**
             * This path has no leading slash, unlike the typed endpoints above.
             */
            override val path: String = "llm/openai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        @OpenApiIgnore
        public object LLMResponsesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            override val path: String = "openai/v1/responses"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        @OpenApiIgnore
        public object CompletionsV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            override val path: String = "llm/openai/v1/chat/completions"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        @OpenApiIgnore
        public object LLMCompletionsV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            override val path: String = "openai/v1/chat/completions"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }
    }

    /**
     * Follows the same pattern as OpenAIAPI: a plain descriptor and an LLM-prefixed one, both
     * sending a raw JsonObject body as a streamed POST.
     */
    public class AnthropicAPI {
        @OpenApiIgnore
        public object MessagesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            /**
             * Path llm/anthropic/v1/messages, with no leading slash.
             */
            override val path: String = "llm/anthropic/v1/messages"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }

        @OpenApiIgnore
        public object LLMMessagesV1 : RequestTypedApi<JsonObject> {
            override val requestType: TypeInfo<JsonObject> = typeInfo()
            /**
             * Unlike the other LLM-prefixed paths, this one starts with a slash.
             */
            override val path: String = "/anthropic/v1/messages"
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val isSse: Boolean = true
        }
    }
}
