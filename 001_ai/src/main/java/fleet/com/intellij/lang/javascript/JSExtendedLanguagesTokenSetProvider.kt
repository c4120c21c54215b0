package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.TokenSet

/**
 * Token sets that cover the element types of every JavaScript dialect.
 */
object JSExtendedLanguagesTokenSetProvider {
  /**
   * Every block statement type, the lazily parsed ones of each dialect included.
   */
  @JvmField
  val BLOCK_STATEMENTS: TokenSet = JSElementTypes.BLOCK_STATEMENTS
}
