package ai.grazie.utils

/**
 * Thrown when a price cannot be estimated for the given usage.
 */
public class PricingException(message: String, cause: Throwable? = null) : Exception(message, cause)
