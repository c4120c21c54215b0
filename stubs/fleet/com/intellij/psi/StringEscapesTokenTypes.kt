// Stand-in for fleet.com.intellij.psi.StringEscapesTokenTypes: token types of escapes inside string literals.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

/**
 * These types have a null language here, not IntelliJ's Language.ANY.
 */
object StringEscapesTokenTypes {
    @JvmField
    val VALID_STRING_ESCAPE_TOKEN: IElementType = IElementType("VALID_STRING_ESCAPE_TOKEN", null)

    @JvmField
    val INVALID_CHARACTER_ESCAPE_TOKEN: IElementType = IElementType("INVALID_CHARACTER_ESCAPE_TOKEN", null)

    @JvmField
    val INVALID_UNICODE_ESCAPE_TOKEN: IElementType = IElementType("INVALID_UNICODE_ESCAPE_TOKEN", null)
}
