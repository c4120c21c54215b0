package ai.grazie.client.common.cloud

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.extensions.receiveContinuousSSE
import ai.grazie.client.common.extensions.receiveContinuousSSEV2
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.model.cloud.API
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.model.cloud.sse.continuous.ContinuousSSEEvent
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.takeWhile
import kotlinx.serialization.KSerializer
import kotlinx.serialization.serializer
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * Base of the clients of one cloud service at [serverUrl]: builds the URL of each endpoint for [authType] and the
 * first of [authVersions], sends through [httpClient] and hands answer annotations to [annotationLogger].
 */
abstract class SuspendableCloudClient(
    val serverUrl: String,
    val authType: AuthType,
    val httpClient: SuspendableHTTPClient,
    val json: JSON,
    val authVersions: Array<AuthVersion> = arrayOf(AuthVersion.V5),
) {
    /**
     * Each concrete client sets this. Answers from sendAndGet and get are passed through
     * withAnnotationsLog; the event stream calls never go through it. AnnotationLogger.None drops
     * everything.
     */
    abstract var annotationLogger: AnnotationLogger

    /** The full URL of [api] on this client's server. */
    fun url(api: API): String = api.url(serverUrl, authType, authVersions.first())

    /** POSTs [content], written with [input], to [api]. */
    suspend fun <I> sendAndGet(api: API, content: I, input: KSerializer<I>, options: RequestOptions = RequestOptions()): HTTPResponse =
        withAnnotationsLog { SuspendableCloudClientSendAndGetClosure2(api, json, input, content, options).invoke(this) }

    /** POSTs [content] to [api]. */
    suspend inline fun <reified I> sendAndGet(api: API, content: I, options: RequestOptions = RequestOptions()): HTTPResponse =
        sendAndGet(api, content, serializer<I>(), options)

    /** GETs [api] and reads its answer with [output]. */
    suspend fun <O> get(api: API, output: KSerializer<O>, options: RequestOptions = RequestOptions()): O =
        withAnnotationsLog { SuspendableCloudClientGetClosure2(api, options).invoke(this) }.get(output)

    /** GETs [api] and reads its answer as [O]. */
    suspend inline fun <reified O> get(api: API, options: RequestOptions = RequestOptions()): O = get(api, serializer<O>(), options)

    /**
     * POSTs [content] to the continuous event stream [api] and emits the content of its events, read with
     * [serializer], until the end event; an exception event is thrown.
     */
    suspend inline fun <reified I, T> receiveContinuousSSE(
        api: API, content: I, serializer: KSerializer<T>, options: RequestOptions = RequestOptions(),
    ): Flow<T> = contents(httpClient.receiveContinuousSSE(url(api), json.bytes(serializer<I>(), content), serializer, options.withTimeout(api), json))

    /** [receiveContinuousSSE] for streams of the second format, which end with an `end` line. */
    suspend inline fun <reified I, T> receiveContinuousSSEV2(
        api: API, content: I, serializer: KSerializer<T>, options: RequestOptions = RequestOptions(),
    ): Flow<T> = contents(httpClient.receiveContinuousSSEV2(url(api), json.bytes(serializer<I>(), content), serializer, options.withTimeout(api), json))

    /** The contents of [events] up to the end event; an exception event is thrown. */
    @Suppress("UNCHECKED_CAST")
    fun <T> contents(events: Flow<ContinuousSSEEvent>): Flow<T> = events
        .takeWhile { it !is ContinuousSSEEvent.End }
        .map { event -> if (event is Throwable) throw event else (event as ContinuousSSEEvent.Content<T>).content }
}

/** Sends a request without a body to [api] and returns its answer. */
suspend fun SuspendableCloudClient.sendAndGet(api: API, options: RequestOptions = RequestOptions()): HTTPResponse =
    withAnnotationsLog { SuspendableCloudClientSendAndGetClosure6(api, options).invoke(this) }

/** [options] with the timeout of [api]: longer for event streams. */
@JvmName("optionsWithTimeout")
fun withTimeout(options: RequestOptions, api: API): RequestOptions = options.withTimeout(api)

/** These options with the timeout of [api]: ten minutes for event streams, one minute otherwise. */
fun RequestOptions.withTimeout(api: API): RequestOptions = RequestOptions(headers, parameters, timeoutOf(api))

/**
 * This replaces whatever timeout the caller set and keeps the headers and parameters. An API whose
 * isSse is true gets 10 minutes; any other gets 60 seconds. Both receiveContinuousSSE variants
 * always apply it to the options they are given.
 */
private fun timeoutOf(api: API): Duration = if (api.isSse) 10.minutes else 60.seconds
