/*
 * Describes two typed endpoints that accept CompleteRequest and return CompleteResponse over HTTP
 * POST, differing only in path.
 */
package ai.grazie.api.gateway.api.ccmc

import ai.grazie.ccmc.CompleteRequest
import ai.grazie.ccmc.CompleteResponse
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import kotlin.reflect.typeOf

object CcmcApi {
    object V1 {
        object Chat : TypedApi<CompleteRequest, CompleteResponse> {
            /**
             * typeOf captures the full Kotlin type, including generic arguments and nullability,
             * while the KClass is the plain class; TypeInfo holds both.
             */
            override val requestType: TypeInfo<CompleteRequest> = TypeInfo(typeOf<CompleteRequest>(), CompleteRequest::class)
            override val responseType: TypeInfo<CompleteResponse> = TypeInfo(typeOf<CompleteResponse>(), CompleteResponse::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/ccmc/complete/chat"
        }

        /**
         * Identical to Chat except for the path, so a request-type change here leaves Chat
         * unchanged.
         */
        object Commit : TypedApi<CompleteRequest, CompleteResponse> {
            override val requestType: TypeInfo<CompleteRequest> = TypeInfo(typeOf<CompleteRequest>(), CompleteRequest::class)
            override val responseType: TypeInfo<CompleteResponse> = TypeInfo(typeOf<CompleteResponse>(), CompleteResponse::class)
            override val httpMethod: HttpMethod = HttpMethod.Post
            override val path: String = "/ccmc/complete/commit"
        }
    }
}
