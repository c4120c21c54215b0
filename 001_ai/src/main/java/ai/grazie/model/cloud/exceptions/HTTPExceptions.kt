package ai.grazie.model.cloud.exceptions

import ai.grazie.model.cloud.HeaderCollection

/**
 * An HTTP answer with a status outside 2xx.
 */
public open class HTTPStatusException(
    public val status: Int,
    message: String,
    public val headers: HeaderCollection? = null,
    public val content: String? = null,
) : RuntimeException(message) {
    /** Status 400: the request was not valid. */
    public class BadRequest(message: String, headers: HeaderCollection? = null, content: String? = null) :
        HTTPStatusException(400, message, headers, content)

    /** Status 404: the resource asked for does not exist. */
    public class NotFound(message: String, headers: HeaderCollection? = null, content: String? = null) :
        HTTPStatusException(404, message, headers, content)

    /**
     * Statuses 400 and 404 get their own subclasses so callers can catch them by type. For those
     * two, the body is the message when present. Any other status reads like "HTTP status 503:
     * body", or just "HTTP status 503" without a body.
     */
    public companion object {
        /** The exception for [status], with the answer's [headers] and [content]. */
        public fun from(status: Int, headers: HeaderCollection?, content: String?): HTTPStatusException =
            if (status == 400) BadRequest(content ?: "Bad request", headers, content)
            else if (status == 404) NotFound(content ?: "Not found", headers, content)
            else HTTPStatusException(status, "HTTP status $status" + (content?.let { ": $it" } ?: ""), headers, content)
    }
}

/** The HTTP server could not be reached or the connection broke. */
public class HTTPConnectionError(message: String?, cause: Throwable? = null) : RuntimeException(message ?: cause?.message, cause)

/** Fails the request as a bad request with [message]. */
public fun badRequest(message: String): Nothing = throw HTTPStatusException.BadRequest(message)

/** Fails the request as a bad request with [message] unless [condition] holds. */
public inline fun requireOrBadRequest(condition: Boolean, message: () -> String) {
    /**
     * The message is only built when the check fails, so a costly message costs nothing on
     * success.
     */
    if (!condition) badRequest(message())
}
