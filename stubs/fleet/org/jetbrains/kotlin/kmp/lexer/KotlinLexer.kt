// Stand-in for fleet.org.jetbrains.kotlin.kmp.lexer.KotlinLexer: splits Kotlin text into tokens.
package fleet.org.jetbrains.kotlin.kmp.lexer

import com.intellij.platform.syntax.treesitter.TreeLexer
import fleet.org.jetbrains.kotlin.kmp.parser.KotlinParser

/**
 * The tokens of a Kotlin text (whitespace and comments included) as the leaves of its parse by
 * the tree-sitter Kotlin grammar, so they match the nodes [KotlinParser] builds.
 */
class KotlinLexer : TreeLexer(KotlinParser::buildTree)
