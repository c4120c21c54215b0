/*
 * Chooses the parser from the root type's language and runs it on the builder; parse also returns
 * the built tree. createParser can be called on its own with any dialect.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.LightPsiParser
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.PsiParser
import fleet.com.intellij.lang.ecmascript6.parsing.ES6Parser
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.TypeScriptParser
import fleet.com.intellij.lang.javascript.ecmascript6.parsing.jsx.JSXParser
import fleet.com.intellij.lang.javascript.flow.psi.FlowJSParser
import fleet.com.intellij.lang.javascript.parsing.JavaScriptParser
import fleet.com.intellij.psi.tree.IElementType

/**
 * Parses a JavaScript-family file with the parser of the root type's dialect; JSX Harmony when the root has none.
 */
open class JSParser : PsiParser, LightPsiParser {
  override fun parse(root: IElementType, builder: PsiBuilder): ASTNode {
    parseLight(root, builder)
    return builder.treeBuilt
  }

  override fun parseLight(root: IElementType, builder: PsiBuilder) {
    // A root whose language is not a JavaScript dialect is parsed as JSX Harmony.
    val dialect = root.language as? JSLanguageDialect ?: JavaScriptSupportLoader.JSX_HARMONY
    createParser(dialect, builder).parseJS(root)
  }

  companion object {
    /**
     * The parser for [dialect]: TypeScript, Flow, JSX or plain ECMAScript 6.
     */
    @JvmStatic
    fun createParser(dialect: JSLanguageDialect, builder: PsiBuilder): JavaScriptParser {
      val options = dialect.optionHolder
      // Order matters: a dialect marked both TypeScript and JSX gets the TypeScript parser, and
      // the Flow check comes before JSX.
      return when {
        options.isTypeScript -> TypeScriptParser(dialect, builder)
        options.isFlow -> FlowJSParser(builder)
        // JSX dialects and plain JavascriptLanguage both get a JSX parser for JSX Harmony, not for
        // the given dialect.
        options.isJSX || dialect === JavascriptLanguage -> JSXParser(JavaScriptSupportLoader.JSX_HARMONY, builder)
        else -> ES6Parser(dialect, builder)
      }
    }
  }
}
