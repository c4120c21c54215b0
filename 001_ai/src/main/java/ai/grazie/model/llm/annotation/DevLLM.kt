package ai.grazie.model.llm.annotation

/**
 * Marks a model profile that is only available in development.
 */
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
@Retention(AnnotationRetention.BINARY)
public annotation class DevLLM
