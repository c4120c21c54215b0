package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.WhitespacesAndCommentsBinder
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JavaScriptParserBundle
import fleet.com.intellij.psi.tree.IElementType

/**
 * Base of the sub-parsers: the shared [parser], its [builder] and the checks they all use.
 */
abstract class JavaScriptParserBase<out T : JavaScriptParser>(@JvmField val parser: T) {
  @JvmField
  protected val builder: PsiBuilder = parser.builder

  /** True for the JavaScript and TypeScript dialects, false for ActionScript and the others. */
  protected val isJSorTS: Boolean
    /**
     * A JVM name of its own keeps this getter from clashing with the isJSorTS() function below.
     * The same holds for isECMAL4.
     */
    @JvmName("isJSorTSValue") get() = parser.dialect.isJavaScript || parser.dialect.isTypeScript

  protected fun isJSorTS(): Boolean = isJSorTS

  /** True for ActionScript (ECMAScript 4). */
  protected val isECMAL4: Boolean
    @JvmName("isECMAL4Value") get() = parser.dialect.isECMA4

  protected fun isECMAL4(): Boolean = isECMAL4

  protected val tokenCharSequence: CharSequence
    get() = builder.tokenText ?: ""

  protected fun isIdentifierToken(tokenType: IElementType?): Boolean = parser.isIdentifierToken(tokenType)

  companion object {
    /** Deeper chains of the same construct are built flat, so trees stay shallow. */
    const val MAX_TREE_DEPTH: Int = 100

    /** Like [INCLUDE_DOC_COMMENT_AT_LEFT], but not across an empty line between the doc comment and the node. */
    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT_NO_EXTRA_LINEBREAK = WhitespacesAndCommentsBinder { tokens, _, getter ->
      var i = tokens.size
      var j = i - 1
      while (j >= 0 && JSElementTypes.WHITE_SPACES.contains(tokens[j])) {
        // More than one line feed in the whitespace means an empty line, and then nothing before
        // the node is taken in.
        if (getter(j).count { it == '\n' } > 1) return@WhitespacesAndCommentsBinder i
        j--
      }
      // Only a doc comment directly before the whitespace is taken; any other token stops the
      // search. For [DOC_COMMENT, WHITE_SPACE] the result is 0, which takes both.
      if (j >= 0 && tokens[j] === JSElementTypes.DOC_COMMENT) i = j
      i
    }

    @JvmStatic
    fun hasLineTerminator(builder: PsiBuilder, at: Int): Boolean = LineTerminators.hasLineTerminator(builder, at)

    /** Takes a doc comment right before a node into it; other comments and whitespace stay out. */
    @JvmField
    val INCLUDE_DOC_COMMENT_AT_LEFT = WhitespacesAndCommentsBinder { tokens, _, _ ->
      var i = tokens.size
      var j = i - 1
      while (j >= 0 && JSElementTypes.WHITE_SPACES.contains(tokens[j])) j--
      if (j >= 0 && tokens[j] === JSElementTypes.DOC_COMMENT) i = j
      i
    }

    /** Advances over [token] when it is the current one; otherwise reports the message of [messageKey]. */
    @JvmStatic
    fun checkMatches(builder: PsiBuilder, token: IElementType, messageKey: String): Boolean {
      if (builder.tokenType === token) {
        builder.advanceLexer()
        return true
      }
      // On a mismatch the token is not consumed, so the caller decides how to go on.
      builder.error(JavaScriptParserBundle.message(messageKey))
      return false
    }

    @JvmStatic
    fun hasLineTerminatorBefore(builder: PsiBuilder): Boolean = LineTerminators.hasLineTerminatorBefore(builder)

    @JvmStatic
    fun hasLineTerminatorAfter(builder: PsiBuilder): Boolean = LineTerminators.hasLineTerminatorAfter(builder)
  }
}
