package ai.grazie.utils.mpp.time

import kotlinx.serialization.Serializable

/**
 * A point in time as milliseconds since the Unix epoch.
 */
@Serializable
@JvmInline
public value class Timestamp(public val millis: Long) : Comparable<Timestamp> {
    override fun compareTo(other: Timestamp): Int = millis.compareTo(other.millis)

    public operator fun plus(duration: Duration): Timestamp = Timestamp(millis + duration.millis)

    /**
     * Negative when other is later.
     */
    public operator fun minus(other: Timestamp): Duration = Duration(millis - other.millis)

    public companion object {
        // Wall-clock time can jump back when the system clock is reset, so differences may be
        // negative.
        public fun now(): Timestamp = Timestamp(System.currentTimeMillis())
    }
}

/** This count of milliseconds since the epoch as a [Timestamp]. */
public fun Long.toTimestamp(): Timestamp = Timestamp(this)
