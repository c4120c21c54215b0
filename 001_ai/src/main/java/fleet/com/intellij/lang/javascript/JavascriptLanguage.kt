package fleet.com.intellij.lang.javascript

/**
 * The JavaScript language itself, the base of every dialect.
 */
object JavascriptLanguage : JSLanguageDialect("JavaScript", DialectOptionHolder.OTHER, null, "text/javascript", "application/javascript")
