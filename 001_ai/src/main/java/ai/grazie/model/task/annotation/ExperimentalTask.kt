package ai.grazie.model.task.annotation

/**
 * Marks a task whose schema may still change; callers must opt in.
 */
@RequiresOptIn(level = RequiresOptIn.Level.WARNING)
@Retention(AnnotationRetention.BINARY)
public annotation class ExperimentalTask
