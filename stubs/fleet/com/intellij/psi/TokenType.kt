// Stand-in for fleet.com.intellij.psi.TokenType: the element types every language shares.
package fleet.com.intellij.psi

import fleet.com.intellij.psi.tree.IElementType

/**
 * These types have a null language here, not IntelliJ's Language.ANY.
 */
object TokenType {
    @JvmField
    val WHITE_SPACE: IElementType = IElementType("WHITE_SPACE", null)

    @JvmField
    val BAD_CHARACTER: IElementType = IElementType("BAD_CHARACTER", null)

    @JvmField
    val ERROR_ELEMENT: IElementType = IElementType("ERROR_ELEMENT", null)

    @JvmField
    val DUMMY_HOLDER: IElementType = IElementType("DUMMY_HOLDER", null)
}
