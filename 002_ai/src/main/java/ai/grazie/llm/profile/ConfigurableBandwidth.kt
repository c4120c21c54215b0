package ai.grazie.llm.profile

import ai.grazie.utils.mpp.time.Duration

/**
 * Request bandwidth
 *
 * @param limit the max number of tokens/requests to process per [period]
 * @param period the time interval for the [limit]
 * @param property the name of the property for use across the system
 */
data class ConfigurableBandwidth internal constructor(
    val limit: Long,
    val period: Duration,
    val property: String,
    val type: Type,
    val metric: Metric,
) {
    enum class Type {
        APPLICATION,
        USER,
        SERVICE
    }

    enum class Metric {
        TOKENS, REQUESTS
    }

    /**
     * Exposes one builder per metric for a fixed type, so callers write user.tokens.hourly(n) or
     * user.requests.daily(n).
     */
    class TypeBuilder(type: Type) {
        val tokens = MetricBuilder(type, Metric.TOKENS)
        val requests = MetricBuilder(type, Metric.REQUESTS)
    }

    /**
     * Property names are built as "<type>.<metric>.<period>", all lowercase; for example
     * user.tokens.minutely(5000) yields "user.tokens.min" with a one-minute period.
     */
    class MetricBuilder(private val type: Type, private val metric: Metric) {
        fun minutely(limit: Long): ConfigurableBandwidth {
            val period = Duration.minutes(1)
            return ConfigurableBandwidth(limit, period, "${type.name.lowercase()}.${metric.name.lowercase()}.min", type, metric)
        }

        fun hourly(limit: Long): ConfigurableBandwidth {
            val period = Duration.hours(1)
            return ConfigurableBandwidth(limit, period, "${type.name.lowercase()}.${metric.name.lowercase()}.hour", type, metric)
        }

        fun daily(limit: Long): ConfigurableBandwidth {
            val period = Duration.days(1)
            return ConfigurableBandwidth(limit, period, "${type.name.lowercase()}.${metric.name.lowercase()}.day", type, metric)
        }
    }

    /**
     * These shared builders are the intended way to create limits, because the constructor is
     * internal and the builders keep the property name consistent with type, metric and period.
     */
    companion object {
        val user: TypeBuilder = TypeBuilder(Type.USER)
        val service: TypeBuilder = TypeBuilder(Type.SERVICE)
        val application: TypeBuilder = TypeBuilder(Type.APPLICATION)
    }
}
