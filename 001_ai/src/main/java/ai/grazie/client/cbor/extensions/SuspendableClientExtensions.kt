package ai.grazie.client.cbor.extensions

import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/** POSTs [content] as JSON and reads the CBOR answer with [output]; an answer without a body fails. */
suspend fun <I : Any, O : Any> SuspendableHTTPClient.sendAndGet(
    url: String,
    content: I,
    input: KSerializer<I>,
    output: KSerializer<O>,
    options: RequestOptions = RequestOptions(),
    json: JSON = JSON.Default,
    cbor: CBOR = CBOR.Default
): O = cbor.parse(output, send(url, json.bytes(input, content), options).bytes!!)
