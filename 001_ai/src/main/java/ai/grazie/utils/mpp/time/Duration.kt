/*
 * Milliseconds wrapped as an inline value. Each factory chains down to seconds, e.g. days(2) is
 * hours(48), then minutes(2880), then seconds(172800), which is 172800000 ms.
 */
package ai.grazie.utils.mpp.time

import kotlinx.serialization.Serializable

/**
 * A span of time in milliseconds.
 */
@Serializable
@JvmInline
public value class Duration(public val millis: Long) : Comparable<Duration> {
    override fun compareTo(other: Duration): Int = millis.compareTo(other.millis)

    public companion object {
        public fun seconds(n: Long): Duration = Duration(n * 1000)
        public fun minutes(n: Long): Duration = seconds(n * 60)
        public fun hours(n: Long): Duration = minutes(n * 60)
        public fun days(n: Long): Duration = hours(n * 24)
    }
}
