/*
 * Models continuous SSE events that are also throwable runtime exceptions, so a cancellation,
 * error or timeout can be serialized as an event or thrown to callers. Each subclass fixes its own
 * event type and supplies the exception message.
 */
package ai.grazie.model.cloud.sse.continuous

import ai.grazie.model.cloud.sse.continuous.events.type.ContinuousSSEEventType
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

@SafeJsExport
@Serializable
public sealed class ContinuousSSEExceptionEvent : RuntimeException(), ContinuousSSEEvent {
    /**
     * Abstract, so every subclass must provide the Throwable message.
     */
    override abstract val message: String

    @Serializable
    public class Cancellation(public val reason: String) : ContinuousSSEExceptionEvent() {
        /**
         * EncodeDefault writes event_type to the output even though it equals the default value.
         */
        @SerialName("event_type")
        @EncodeDefault
        override val type: ContinuousSSEEventType = ContinuousSSEEventType.Cancel

        /**
         * Built once at construction, e.g. reason "idle" gives "Request was cancelled: idle".
         */
        override val message: String = "Request was cancelled: $reason"
    }

    /**
     * The cause is Transient, so only errorMessage is serialized and a decoded Error has a null
     * cause.
     */
    @Serializable
    public class Error(
        @SerialName("error_message")
        public val errorMessage: String,
        @Transient
        override val cause: Throwable? = null
    ) : ContinuousSSEExceptionEvent() {
        @SerialName("event_type")
        @EncodeDefault
        override val type: ContinuousSSEEventType = ContinuousSSEEventType.Error

        override val message: String = "Error while polling sse: $errorMessage"

        /**
         * Uses the throwable's message, falling back to its toString when the message is null.
         */
        public constructor(error: Throwable) : this(error.message ?: error.toString())
    }

    @Serializable
    public class Timeout(
        override val message: String
    ) : ContinuousSSEExceptionEvent() {
        @SerialName("event_type")
        @EncodeDefault
        override val type: ContinuousSSEEventType = ContinuousSSEEventType.Timeout
    }
}
