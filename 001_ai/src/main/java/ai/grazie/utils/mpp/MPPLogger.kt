/*
 * Wraps an SLF4J Logger. Each method checks its level first, so the msg lambda runs only when that
 * level is enabled and costs nothing otherwise.
 */
package ai.grazie.utils.mpp

import org.slf4j.Logger

/**
 * A logger whose messages are built lazily, only when the level is enabled.
 */
public class MPPLogger(private val logger: Logger) {
    public fun debug(e: Throwable? = null, msg: () -> String) {
        if (logger.isDebugEnabled) logger.debug(msg(), e)
    }

    public fun info(e: Throwable? = null, msg: () -> String) {
        if (logger.isInfoEnabled) logger.info(msg(), e)
    }

    public fun warn(e: Throwable? = null, msg: () -> String) {
        if (logger.isWarnEnabled) logger.warn(msg(), e)
    }

    /**
     * An alias of warn, with the same level check.
     */
    public fun warning(e: Throwable? = null, msg: () -> String): Unit = warn(e, msg)

    public fun error(e: Throwable? = null, msg: () -> String) {
        if (logger.isErrorEnabled) logger.error(msg(), e)
    }
}
