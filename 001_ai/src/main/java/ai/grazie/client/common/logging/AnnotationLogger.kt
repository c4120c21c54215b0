package ai.grazie.client.common.logging

import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.model.HTTPResponse

/** Receives the annotations a server attaches to its answers. */
fun interface AnnotationLogger {
    fun log(annotations: List<String>)

    companion object {
        /** The answer header carrying the annotations. */
        const val HEADER = "Grazie-Annotations"

        // A logger that ignores every annotation.
        val None = AnnotationLogger { }
    }
}

/** Runs the request [block] and hands the annotations of its answer to the client's [SuspendableCloudClient.annotationLogger]. */
suspend fun SuspendableCloudClient.withAnnotationsLog(block: suspend () -> HTTPResponse): HTTPResponse {
    // The logger runs only after block returns, so a request that throws logs nothing.
    val response = block()
    // An absent or empty header is skipped, so log is only called with at least one annotation.
    response.headers[AnnotationLogger.HEADER]?.takeIf { it.isNotEmpty() }?.let { annotationLogger.log(it) }
    return response
}
