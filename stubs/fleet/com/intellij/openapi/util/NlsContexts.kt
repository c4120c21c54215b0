// Stand-in for fleet.com.intellij.openapi.util.NlsContexts: annotations that tell what a user-visible string is for.
package fleet.com.intellij.openapi.util

object NlsContexts {
    /** A parser error message. */
    @Target(AnnotationTarget.TYPE, AnnotationTarget.FUNCTION, AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.FIELD, AnnotationTarget.LOCAL_VARIABLE)
    @Retention(AnnotationRetention.SOURCE)
    annotation class ParsingError
}
