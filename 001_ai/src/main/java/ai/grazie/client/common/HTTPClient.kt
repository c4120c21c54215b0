package ai.grazie.client.common

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.Multipart
import ai.grazie.client.common.model.RequestOptions
import java.util.stream.Stream

/**
 * A blocking HTTP client: POST with a body, POST without one, POST of a multipart form, and GET.
 * A status outside 2xx is thrown as an HTTPStatusException.
 */
interface HTTPClient {
    /**
     * Implementations need only this send for bodies. The String overload encodes the text and
     * calls it.
     */
    fun send(url: String, content: ByteArray, options: RequestOptions): HTTPResponse

    /** Sends [content] as UTF-8 bytes. */
    fun send(url: String, content: String, options: RequestOptions): HTTPResponse =
        send(url, content.encodeToByteArray(), options)

    /**
     * This is a POST without a body, not a GET. GET is the separate get.
     */
    fun send(url: String, options: RequestOptions): HTTPResponse

    fun send(url: String, content: Multipart, options: RequestOptions): HTTPResponse

    fun get(url: String, options: RequestOptions): HTTPResponse

    /** POSTs [content] and gives the lines of the answer as they arrive; closing the stream ends the request. */
    fun lines(url: String, content: ByteArray, options: RequestOptions): Stream<String>
}
