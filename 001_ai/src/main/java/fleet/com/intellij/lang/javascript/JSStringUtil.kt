package fleet.com.intellij.lang.javascript

/**
 * String helpers of the JavaScript support.
 */
object JSStringUtil {
  /**
   * Joins the words of [name], split at '-', '_' and spaces, in camel case: "foo-bar" gives "fooBar".
   */
  @JvmStatic
  fun toCamelCase(name: String): String {
    val words = name.split('-', '_', ' ').filter { it.isNotEmpty() }
    // Only separators or an empty name give no words, and then the name comes back unchanged. The
    // first word keeps its case: "Foo_bar" gives "FooBar".
    if (words.isEmpty()) return name
    return words.first() + words.drop(1).joinToString("") { it.replaceFirstChar(Char::uppercaseChar) }
  }
}
