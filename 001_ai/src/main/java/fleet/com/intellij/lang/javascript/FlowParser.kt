/*
 * Parses any root type with the Flow parser; parse also returns the tree the builder produced,
 * while parseLight only fills the builder.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.ASTNode
import fleet.com.intellij.lang.LightPsiParser
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.PsiParser
import fleet.com.intellij.lang.javascript.flow.psi.FlowJSParser
import fleet.com.intellij.psi.tree.IElementType

/**
 * Parses a Flow file with the Flow parser.
 */
class FlowParser : PsiParser, LightPsiParser {
  /**
   * The root element type passed here does not select the dialect.
   */
  override fun parse(root: IElementType, builder: PsiBuilder): ASTNode {
    parseLight(root, builder)
    return builder.treeBuilt
  }

  override fun parseLight(root: IElementType, builder: PsiBuilder) {
    FlowJSParser(builder).parseJS(root)
  }
}
