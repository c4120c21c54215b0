package ai.grazie.client.common

import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.Multipart
import ai.grazie.client.common.model.RequestOptions
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.withContext

/**
 * An HTTP client whose calls suspend; [sse] answers with the data lines of a server-sent event stream.
 */
interface SuspendableHTTPClient {
    suspend fun send(url: String, body: ByteArray, requestOptions: RequestOptions): HTTPResponse

    suspend fun send(url: String, requestOptions: RequestOptions): HTTPResponse

    suspend fun send(url: String, content: Multipart, requestOptions: RequestOptions): HTTPResponse

    suspend fun get(url: String, requestOptions: RequestOptions): HTTPResponse

    /** POSTs [body] and emits the data of each event of the answer, in order. */
    fun sse(url: String, body: ByteArray, requestOptions: RequestOptions): Flow<String>

    /**
     * Runs the blocking [client] on the IO dispatcher and adds [headers] (e.g. the auth token) to every request.
     * Each event of a stream is emitted as soon as its line arrives.
     */
    class Blocking(private val client: HTTPClient, private val headers: Map<String, String> = emptyMap()) : SuspendableHTTPClient {
        // Moves the blocking call off the caller's thread onto the IO dispatcher.
        override suspend fun send(url: String, body: ByteArray, requestOptions: RequestOptions): HTTPResponse =
            withContext(Dispatchers.IO) { client.send(url, body, withHeaders(requestOptions)) }

        override suspend fun send(url: String, requestOptions: RequestOptions): HTTPResponse =
            withContext(Dispatchers.IO) { client.send(url, withHeaders(requestOptions)) }

        override suspend fun send(url: String, content: Multipart, requestOptions: RequestOptions): HTTPResponse =
            withContext(Dispatchers.IO) { client.send(url, content, withHeaders(requestOptions)) }

        override suspend fun get(url: String, requestOptions: RequestOptions): HTTPResponse =
            withContext(Dispatchers.IO) { client.get(url, withHeaders(requestOptions)) }

        // Only "data:" lines are emitted, trimmed: "data: {}" gives "{}". Event names, ids,
        // comments and blank separators are dropped. The data lines of a multi-line event come out
        // one by one.
        override fun sse(url: String, body: ByteArray, requestOptions: RequestOptions): Flow<String> = flow {
            // use closes the line stream when the flow completes, fails or is cancelled, which
            // ends the request.
            client.lines(url, body, withHeaders(requestOptions)).use { lines ->
                for (line in lines.iterator()) if (line.startsWith("data:")) emit(line.removePrefix("data:").trim())
            }
        }.flowOn(Dispatchers.IO)

        private fun withHeaders(options: RequestOptions): RequestOptions {
            // Headers already present in the options win over the defaults. The options object is
            // changed in place and returned.
            for ((key, value) in headers) if (options.headers[key] == null) options.headers[key] = value
            return options
        }
    }
}
