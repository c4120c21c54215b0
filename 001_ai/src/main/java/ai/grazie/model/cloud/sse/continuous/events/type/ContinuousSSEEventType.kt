package ai.grazie.model.cloud.sse.continuous.events.type

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The kind of an event of a continuous server-sent event stream, written in its "event_type" field.
 */
@Serializable
public enum class ContinuousSSEEventType {
    /**
     * Serial names are the lower-case "event_type" values, e.g. Cancel is written "cancel".
     */
    @SerialName("content") Content,
    @SerialName("end") End,
    @SerialName("cancel") Cancel,
    @SerialName("error") Error,
    @SerialName("timeout") Timeout,
}
