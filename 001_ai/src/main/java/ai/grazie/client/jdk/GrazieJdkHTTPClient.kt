/*
 * Adapts the JDK HttpClient to the HTTPClient interface for JSON POSTs, empty POSTs, GETs and
 * streamed line responses. The three buffered calls pass their exchange to handle, which returns
 * 2xx responses as an HTTPResponse. It turns any other status into an HTTPStatusException and an
 * IOException into an HTTPConnectionError. The lines call applies the same rules itself but
 * returns the body as a lazy stream. Multipart bodies are rejected.
 */
package ai.grazie.client.jdk

import ai.grazie.client.common.HTTPClient
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.Multipart
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.HeaderCollection
import ai.grazie.model.cloud.exceptions.HTTPConnectionError
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.cloud.of
import java.io.IOException
import java.net.URI
import java.net.http.HttpClient
import java.net.http.HttpRequest
import java.net.http.HttpResponse
import java.time.Duration
import java.util.stream.Stream

/**
 * The timeout is set on every request, separately from the connect timeout of the delegate; it
 * defaults to ten seconds.
 */
class GrazieJdkHTTPClient(private val delegate: HttpClient, private val timeout: Duration = Duration.ofSeconds(10)): HTTPClient {
    override fun send(url: String, content: ByteArray, options: RequestOptions): HTTPResponse = handle {
        delegate.send(
            HttpRequest.newBuilder(URI(url))
                .header("Content-Type", "application/json")
                .append(options.headers)
                .timeout(timeout)
                .POST(HttpRequest.BodyPublishers.ofByteArray(content))
                .build(),
            HttpResponse.BodyHandlers.ofByteArray()
        )
    }

    /**
     * Posts an empty body and, unlike the byte-array variant, sets no Content-Type, so any content
     * type comes only from options.headers.
     */
    override fun send(url: String, options: RequestOptions): HTTPResponse = handle {
        delegate.send(
            HttpRequest.newBuilder(URI(url))
                .append(options.headers)
                .timeout(timeout)
                .POST(HttpRequest.BodyPublishers.ofString(""))
                .build(),
            HttpResponse.BodyHandlers.ofByteArray()
        )
    }

    /**
     * Throws IllegalStateException without sending anything.
     */
    override fun send(url: String, content: Multipart, options: RequestOptions): HTTPResponse {
        error("That client does not support Multipart")
    }

    override fun get(url: String, options: RequestOptions): HTTPResponse = handle {
        delegate.send(
            HttpRequest.newBuilder(URI(url))
                .append(options.headers)
                .timeout(timeout)
                .GET()
                .build(),
            HttpResponse.BodyHandlers.ofByteArray()
        )
    }

    override fun lines(url: String, content: ByteArray, options: RequestOptions): Stream<String> =
        try {
            // The caller owns the returned stream and must close it; the try covers only the send
            // and the status check, not later reading of lines.
            val resp = delegate.send(
                HttpRequest.newBuilder(URI(url))
                    .header("Content-Type", "application/json")
                    .append(options.headers)
                    .timeout(timeout)
                    .POST(HttpRequest.BodyPublishers.ofByteArray(content))
                    .build(),
                HttpResponse.BodyHandlers.ofLines()
            )
            if (resp.statusCode() !in 200..299) {
                // Closes the unread line stream before throwing.
                resp.body().close()
                throw HTTPStatusException.from(resp.statusCode(), HeaderCollection.of(resp.headers().map()), null)
            }
            resp.body()
        } catch (e: IOException) {
            throw HTTPConnectionError(null, e)
        }

    private fun handle(body: () -> HttpResponse<ByteArray>): HTTPResponse =
        try {
            val resp = body()
            // Only 200 to 299 pass: 204 returns normally with its bytes, while 304 or 404 becomes
            // an HTTPStatusException with the headers but no body.
            if (resp.statusCode() !in 200..299) throw HTTPStatusException.from(resp.statusCode(), HeaderCollection.of(resp.headers().map()), null)
            HTTPResponse(HeaderCollection.of(resp.headers().map()), resp.statusCode(), resp.body())
        } catch (e: IOException) {
            throw HTTPConnectionError(null, e)
        }

    /**
     * header() appends rather than replaces, so each value of a key becomes its own header line,
     * and a Content-Type in options is added next to the JSON one.
     */
    private fun HttpRequest.Builder.append(headers: HeaderCollection): HttpRequest.Builder {
        headers.keys.forEach { key ->
            headers[key]?.forEach { value ->
                header(key, value)
            }
        }

        return this
    }

    companion object {
        val Default = GrazieJdkHTTPClient(
            HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(10)).build()
        )
    }
}
