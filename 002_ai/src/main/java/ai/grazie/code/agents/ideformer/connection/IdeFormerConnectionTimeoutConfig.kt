package ai.grazie.code.agents.ideformer.connection

import ai.grazie.code.agents.core.isPositive

/**
 * A class that allows overriding the default connection timeout values.
 */
public data class IdeFormerConnectionTimeoutConfig(
    val requestTimeoutMillis: Long = DEFAULT_TIMEOUT_MS,
    val connectTimeoutMillis: Long = DEFAULT_TIMEOUT_MS,
    val socketTimeoutMillis: Long = DEFAULT_TIMEOUT_MS
) {

    /**
     * An object that contains default values for the timeout config.
     */
    private companion object {

        /**
         * Sixty thousand milliseconds, i.e. 60 seconds, used for all three timeouts unless
         * overridden.
         */
        private const val DEFAULT_TIMEOUT_MS: Long = 60_000
    }

    /**
     * An object that contains formats for common IdeFormerConnectionTimeoutConfig constructor preconditions messages.
     */
    private object Precondition {

        /**
         * "timeout value must be positive!"
         */
        const val TIMEOUT_NEGATIVE: String = "timeout value must be positive!"
    }

    /**
     * Runs on every construction, including copy(). A failing value throws
     * IllegalArgumentException whose message names the timeout, e.g. "Connect timeout value must
     * be positive!".
     */
    init {
        require(requestTimeoutMillis.isPositive()) { "Request ${Precondition.TIMEOUT_NEGATIVE}" }
        require(connectTimeoutMillis.isPositive()) { "Connect ${Precondition.TIMEOUT_NEGATIVE}" }
        require(socketTimeoutMillis.isPositive()) { "Socket ${Precondition.TIMEOUT_NEGATIVE}" }
    }
}
