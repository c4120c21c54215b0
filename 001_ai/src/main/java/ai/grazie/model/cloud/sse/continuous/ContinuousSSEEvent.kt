package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import ai.grazie.utils.json.JSON
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * An event of a continuous server-sent event stream: a piece of content, the end of the stream, or a
 * [ContinuousSSEExceptionEvent].
 *
 * Each event is one JSON line. Control events carry an "event_type" field ("end", "cancel", "error",
 * "timeout"); any other line is content.
 */
public interface ContinuousSSEEvent {
    public val type: ContinuousSSEEventType

    /** A piece of the answer. */
    public data class Content<T>(public val content: T) : ContinuousSSEEvent {
        override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.Content
    }

    /** The stream is complete. */
    public object End : ContinuousSSEEvent {
        override val type: ContinuousSSEEventType get() = ContinuousSSEEventType.End
    }

    public companion object {
        /** Reads one event line; content is read with [serializer]. */
        public fun parse(line: String, serializer: KSerializer<*>, json: JSON): ContinuousSSEEvent {
            // A line that is not valid JSON fails here with a SerializationException.
            val element = json.json.parseToJsonElement(line)
            // Only a JSON object with a primitive "event_type" field has a type. Arrays, plain
            // values and objects without the field are read as content.
            val eventType = (element as? JsonObject)?.get("event_type")?.jsonPrimitive?.content
            return when (eventType) {
                // Content gets the whole element, "event_type" field included when it says
                // "content".
                null, "content" -> Content(json.json.decodeFromJsonElement(serializer, element))
                "end" -> End
                else -> json.json.decodeFromJsonElement(ContinuousSSEExceptionEvent.serializer(), eventOf(element as JsonObject, eventType))
            }
        }

        /**
         * Reads one event line of the second format, where the answer ends with the plain line "end" and
         * content is read with [serializer], falling back as [ContinuousSSEEventSerializer] does.
         */
        public fun parseV2(line: String, serializer: KSerializer<*>, json: JSON): ContinuousSSEEvent =
            if (line.trim() == "end") End else parse(line, serializer, json)

        // The exception events are told apart by their class discriminator, named after the event type.
        private fun eventOf(obj: JsonObject, eventType: String): JsonObject {
            val kind = when (eventType) {
                "cancel" -> ContinuousSSEExceptionEvent.Cancellation.serializer()
                "error" -> ContinuousSSEExceptionEvent.Error.serializer()
                "timeout" -> ContinuousSSEExceptionEvent.Timeout.serializer()
                else -> throw IllegalArgumentException("Unknown continuous SSE event type: $eventType")
            }.descriptor.serialName
            // Adds "type" set to the subclass's serial name so the exception event decodes as that
            // subclass. It replaces any "type" field the line already had, since the right side of
            // the plus wins.
            return JsonObject(obj + ("type" to JsonPrimitive(kind)))
        }
    }
}
