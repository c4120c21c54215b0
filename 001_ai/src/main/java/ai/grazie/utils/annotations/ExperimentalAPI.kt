package ai.grazie.utils.annotations

/**
 * Marks an API whose shape may still change; callers must opt in.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
public annotation class ExperimentalAPI
