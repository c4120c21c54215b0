package ai.grazie.utils.mpp

import kotlin.reflect.KClass
import org.slf4j.LoggerFactory as Slf4jLoggerFactory

/**
 * Creates [MPPLogger]s by name, backed by SLF4J.
 */
public object LoggerFactory {
    /**
     * A new MPPLogger wrapper is made on every call.
     */
    public fun create(name: String): MPPLogger = MPPLogger(Slf4jLoggerFactory.getLogger(name))
}

/** A logger named after [kClass]. */
public fun LoggerFactory.create(kClass: KClass<*>): MPPLogger = create(kClass.qualifiedName ?: kClass.java.name)
