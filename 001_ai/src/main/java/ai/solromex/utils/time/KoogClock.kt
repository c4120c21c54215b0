package ai.solromex.utils.time

import kotlinx.datetime.Clock
import kotlinx.datetime.Instant

/**
 * The clock the agent framework takes its timestamps from; [System] reads the system time.
 */
public interface KoogClock : Clock {
    /**
     * The system clock.
     */
    public object System : KoogClock {
        /**
         * Reads kotlinx.datetime's system clock; another KoogClock can give fixed times instead.
         */
        override fun now(): Instant = Clock.System.now()
    }
}
