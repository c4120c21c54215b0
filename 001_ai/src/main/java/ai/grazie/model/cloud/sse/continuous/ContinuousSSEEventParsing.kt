package ai.grazie.model.cloud.sse.continuous

import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer

/** Reads one event line, as [ContinuousSSEEvent.Companion.parse] does; importable by name. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
public fun ContinuousSSEEvent.Companion.parse(line: String, serializer: KSerializer<*>, json: JSON): ContinuousSSEEvent =
    parse(line, serializer, json)

/** Reads one event line of the second format, as [ContinuousSSEEvent.Companion.parseV2] does; importable by name. */
@Suppress("EXTENSION_SHADOWED_BY_MEMBER")
public fun ContinuousSSEEvent.Companion.parseV2(line: String, serializer: KSerializer<*>, json: JSON): ContinuousSSEEvent =
    parseV2(line, serializer, json)
