// Stand-in for fleet.com.intellij.openapi.diagnostic.Logger: a logger over java.util.logging, with assertTrue.
package fleet.com.intellij.openapi.diagnostic

class Logger private constructor(private val log: java.util.logging.Logger) {
    fun warn(message: String) = log.warning(message)

    fun error(message: String) = log.severe(message)

    /** Logs an error when [value] is false, and gives [value] back. */
    fun assertTrue(value: Boolean, message: Any? = null): Boolean {
        if (!value) log.severe("Assertion failed" + (message?.let { ": $it" } ?: ""))
        return value
    }

    companion object {
        @JvmStatic
        fun getInstance(cls: Class<*>): Logger = Logger(java.util.logging.Logger.getLogger(cls.name))
    }
}
