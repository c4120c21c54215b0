/*
 * Lexes one JavaScript dialect by asking its DialectOptionHolder for a reflectively built lexer,
 * wrapping it in a FlexAdapter, and then merging runs of tokens through MyMergeFunction. The
 * holder's lexer must be a FlexLexer, and the flex getter casts it further to _JavaScriptLexer, so
 * any other class fails with ClassCastException. start and getState reach that inner lexer to
 * reset and report its extra state.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lexer.FlexAdapter
import fleet.com.intellij.lexer.FlexLexer
import fleet.com.intellij.lexer.Lexer
import fleet.com.intellij.lexer.MergeFunction
import fleet.com.intellij.lexer.MergingLexerAdapterBase
import fleet.com.intellij.psi.tree.IElementType

class JSFlexAdapter @JvmOverloads constructor(optionHolder: DialectOptionHolder, highlightMode: Boolean = false, jsDocTypesMode: Boolean = false) : MergingLexerAdapterBase(
  FlexAdapter(optionHolder.createLexer(highlightMode, jsDocTypesMode) as FlexLexer)) {

  private val mergeFunction: MergeFunction = MyMergeFunction()

  /**
   * Reached through the base adapter's original lexer each time, with no reference cached in a
   * field.
   */
  private val flex: _JavaScriptLexer
    get() = (original as FlexAdapter).flex as _JavaScriptLexer

  override fun getMergeFunction(): MergeFunction {
    return mergeFunction
  }

  override fun start(buffer: CharSequence, startOffset: Int, endOffset: Int, initialState: Int) {
    // The base start runs first and hands the wrapped lexer its new range; clearState then resets
    // the lexer's own state for that range.
    super.start(buffer, startOffset, endOffset, initialState)
    val flex = flex
    flex.clearState()
  }

  override fun getState(): Int {
    val state = super.getState()
    // A state of 0 can mark a restart point, so when the inner lexer is not restartable its
    // nonRestartableInitialState is reported instead of 0.
    if (state == 0) {
      val flex = flex
      if (!flex.isRestartableState) {
        return flex.nonRestartableInitialState
      }
    }
    return state
  }

  private class MyMergeFunction : MergeFunction {
    /**
     * Only STRING_LITERAL_PART changes type: three consecutive parts come out as one
     * STRING_LITERAL. The other three kinds keep their own type and only grow to cover the run.
     */
    override fun merge(type: IElementType, originalLexer: Lexer): IElementType {
      // A STRING_LITERAL_PART absorbs every consecutive part. Heredoc, XML content and
      // template parts absorb every consecutive token of their type.
      if (type === JSTokenTypes.STRING_LITERAL_PART) {
        while (originalLexer.tokenType === type) originalLexer.advance()
        return JSTokenTypes.STRING_LITERAL
      } else if (type === JSTokenTypes.HEREDOC_BODY || type === JSTokenTypes.XML_TAG_CONTENT || type === JSTokenTypes.STRING_TEMPLATE_PART) {
        while (originalLexer.tokenType === type) {
          originalLexer.advance()
        }
      }

      return type
    }
  }
}
