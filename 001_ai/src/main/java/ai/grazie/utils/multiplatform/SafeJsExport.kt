package ai.grazie.utils.multiplatform

/**
 * Marks a declaration as exported to JavaScript builds; on the JVM it only documents the intent.
 */
@Target(AnnotationTarget.CLASS, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY, AnnotationTarget.FILE)
@Retention(AnnotationRetention.BINARY)
public annotation class SafeJsExport
