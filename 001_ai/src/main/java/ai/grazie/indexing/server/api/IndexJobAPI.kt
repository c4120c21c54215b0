/*
 * Declares the typed HTTP endpoints for index jobs: scheduling, claiming, initializing,
 * keep-alive, completing, resetting stale jobs, listing and removing. Each nested object
 * implements TypedApi by binding a path, an HTTP method and request and response types, which
 * callers and servers can read to encode bodies. The endpoints hold no state of their own; they
 * are linked only by the UInt job IDs that the requests carry.
 */
package ai.grazie.indexing.server.api

import ai.grazie.code.indexing.model.IndexDescriptor
import ai.grazie.code.indexing.model.indexJob.IndexJob
import ai.grazie.code.indexing.model.indexJob.IndexJobOrderBy
import ai.grazie.code.indexing.model.indexJob.IndexJobStatus
import ai.grazie.code.indexing.model.repository.RepositoryExtended
import ai.grazie.code.indexing.model.request.IndexDescriptorRequest
import ai.grazie.model.cloud.HttpMethod
import ai.grazie.model.cloud.TypeInfo
import ai.grazie.model.cloud.TypedApi
import ai.grazie.model.cloud.paging.IterablePage
import ai.grazie.model.cloud.paging.IterableWithNext
import kotlin.reflect.typeOf
import kotlinx.serialization.Serializable

/**
 * Every endpoint here uses POST, even listing and removal, so all parameters travel in the
 * serialized request body rather than in the URL.
 */
object IndexJobAPI {
    object InitializeIndexJob: TypedApi<InitializeIndexJob.Request, Unit> {
        /**
         * TypeInfo pairs the full KType from typeOf, which keeps nullability and generic
         * arguments, with the KClass, which drops them.
         */
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        /**
         * A Unit response type means the endpoint declares no typed payload in reply.
         */
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/initialize"

        @Serializable
        data class Request(val jobId: UInt, val revision: String)
    }

    object KeepAliveIndexJob: TypedApi<KeepAliveIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/keep-alive"

        @Serializable
        data class Request(val jobId: UInt)
    }

    object CompleteIndexJob: TypedApi<CompleteIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/complete"

        /**
         * success is nullable, so the request can carry true, false or null.
         */
        @Serializable
        data class Request(val jobId: UInt, val success: Boolean?)
    }

    object ResetStaleIndexJobs: TypedApi<Unit, Unit> {
        /**
         * Unit as the request type means this call takes no parameters.
         */
        override val requestType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/reset-stale"
    }

    object ClaimNextIndexJob: TypedApi<ClaimNextIndexJob.Request, ClaimNextIndexJob.Response> {
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/claim-next"

        /**
         * Jobs are requested by an Int index version, while jobs themselves are addressed
         * elsewhere by UInt IDs.
         */
        @Serializable
        data class Request(val indexVersion: Int)

        /**
         * job is nullable, so callers must handle a response that carries no job.
         */
        @Serializable
        data class Response(val job: IndexJob?)
    }

    object ListIndexJobs: TypedApi<ListIndexJobs.Request, ListIndexJobs.Response> {
        /**
         * Here typeOf matters most, because the KType keeps the UInt argument of IterablePage,
         * which Request::class alone would lose.
         */
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Response> = TypeInfo(typeOf<Response>(), Response::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/list"

        /**
         * Every filter defaults to null, but orderBy defaults to IndexJobOrderBy.ID and can still
         * be set to null explicitly.
         */
        @Serializable
        data class Request(
            val page: IterablePage<UInt>,

            val searchQuery: String? = null,
            val descriptor: IndexDescriptor? = null,
            val status: IndexJobStatus? = null,
            val orderBy: IndexJobOrderBy? = IndexJobOrderBy.ID,
        )

        /**
         * The result is an IterableWithNext of jobs, which pairs with the IterablePage sent in the
         * request.
         */
        @Serializable
        data class Response(val jobs: IterableWithNext<IndexJob>)
    }

    object ScheduleIndexJob: TypedApi<ScheduleIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/schedule"

        /**
         * Implementing IndexDescriptorRequest forces descriptor to be an override.
         * reschedulePeriod and revision are optional and default to null.
         */
        @Serializable
        data class Request(
            val repository: RepositoryExtended,
            override val descriptor: IndexDescriptor,
            val reschedulePeriod: Int? = null,
            val revision: String? = null
        ): IndexDescriptorRequest
    }

    object RemoveIndexJob: TypedApi<RemoveIndexJob.Request, Unit> {
        override val requestType: TypeInfo<Request> = TypeInfo(typeOf<Request>(), Request::class)
        override val responseType: TypeInfo<Unit> = TypeInfo(typeOf<Unit>(), Unit::class)
        override val httpMethod: HttpMethod = HttpMethod.Post
        override val path: String = "/index-job/remove"

        /**
         * jobIds is a list, so several jobs can be removed in one call, and an empty list is
         * accepted by the type.
         */
        @Serializable
        data class Request(
            val jobIds: List<UInt>,
        )
    }
}
