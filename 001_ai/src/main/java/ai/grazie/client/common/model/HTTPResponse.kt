package ai.grazie.client.common.model

import ai.grazie.model.cloud.HeaderCollection
import ai.grazie.utils.json.JSON
import kotlinx.serialization.DeserializationStrategy

/** An HTTP answer: its [headers], [status] and body [bytes]. */
class HTTPResponse(val headers: HeaderCollection, val status: Int, val bytes: ByteArray?) {
    /** The body as UTF-8 text, or null without a body. */
    val content: String? get() = bytes?.decodeToString()

    /** The JSON body read with [deserializer]; a missing body fails. */
    fun <T> get(deserializer: DeserializationStrategy<T>): T = JSON.Default.parse(deserializer, content!!)
}
