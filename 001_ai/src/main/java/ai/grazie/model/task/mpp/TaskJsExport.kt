package ai.grazie.model.task.mpp

/**
 * Marks a task declaration as exported to JavaScript builds; on the JVM it only documents the intent.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY)
@Retention(AnnotationRetention.BINARY)
public annotation class TaskJsExport
