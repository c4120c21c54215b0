package ai.grazie.swagger

/** Leaves the marked endpoint out of the generated OpenAPI description. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
public annotation class OpenApiIgnore

/** Leaves the marked endpoint out of the generated OpenAPI clients. */
@Target(AnnotationTarget.CLASS, AnnotationTarget.PROPERTY, AnnotationTarget.FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
public annotation class OpenApiClientIgnore
