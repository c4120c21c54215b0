/*
 * Declares three typed endpoints for storing, reading and deleting user attributes, each pairing a
 * serializable request and response with a POST method and a URL split into prefix and path.
 * Callers pick an endpoint object and use its type info to encode requests and decode responses.
 */
package ai.grazie.auth.model.api

import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.utils.attributes.Attributes
import kotlin.reflect.typeOf
import kotlinx.serialization.Serializable

object AttributeAPI {
    object Store : TypedApi<Store.Request, Store.Response> {
        /**
         * Each TypeInfo carries both the full reflected type from typeOf and the plain class, so
         * generic type arguments stay available.
         */
        override val requestType = TypeInfo<Request>(typeOf<Request>(), Request::class)
        override val responseType = TypeInfo<Response>(typeOf<Response>(), Response::class)
        override val httpMethod = HttpMethod.Post

        @Serializable
        data class Request(val attributes: Attributes)

        @Serializable
        data class Response(val keys: Set<Attributes.Key>)

        /**
         * All three endpoints share this prefix and differ only in path.
         */
        override val prefix = "/api/user"
        override val path = "/attribute/store"
    }

    object Get : TypedApi<Get.Request, Get.Response> {
        override val requestType = TypeInfo<Request>(typeOf<Request>(), Request::class)
        override val responseType = TypeInfo<Response>(typeOf<Response>(), Response::class)
        /**
         * Reads use POST as well, so the requested key set travels in the body.
         */
        override val httpMethod = HttpMethod.Post

        @Serializable
        data class Request(val keys: Set<Attributes.Key>)

        @Serializable
        data class Response(val attributes: Attributes)

        override val prefix = "/api/user"
        override val path = "/attribute/get"
    }

    object Delete : TypedApi<Delete.Request, Delete.Response> {
        override val requestType = TypeInfo<Request>(typeOf<Request>(), Request::class)
        override val responseType = TypeInfo<Response>(typeOf<Response>(), Response::class)
        override val httpMethod = HttpMethod.Post

        @Serializable
        data class Request(val keys: Set<Attributes.Key>)

        @Serializable
        data class Response(val keys: Set<Attributes.Key>)

        override val prefix = "/api/user"
        override val path = "/attribute/delete"
    }
}
