// Stand-in for fleet.com.intellij.openapi.util.text.StringUtil: the string helpers the parser calls.
package fleet.com.intellij.openapi.util.text

object StringUtil {
    @JvmStatic
    fun equals(a: CharSequence?, b: CharSequence?): Boolean = a?.toString() == b?.toString()

    /**
     * A null argument compares here as the text "null", so null equals "NULL". IntelliJ's version
     * gives false when only one side is null.
     */
    @JvmStatic
    fun equalsIgnoreCase(a: CharSequence?, b: CharSequence?): Boolean = a.toString().equals(b.toString(), ignoreCase = true)

    @JvmStatic
    fun isHexDigit(c: Char): Boolean = c in '0'..'9' || c in 'a'..'f' || c in 'A'..'F'

    @JvmStatic
    fun toLowerCase(s: String): String = s.lowercase()
}
