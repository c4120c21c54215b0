package fleet.com.intellij.lang.javascript

private const val JS_PREFIX = "JS:"
