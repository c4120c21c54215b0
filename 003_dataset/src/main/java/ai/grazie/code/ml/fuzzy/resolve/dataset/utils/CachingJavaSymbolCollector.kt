/*
 * Configures the shared collector for Java, which collects class, method and field names and skips
 * package statements, imports, code blocks and private declarations.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

import java.nio.file.Path

class CachingJavaSymbolCollector(fileToAstCache: Map<Path, SyntaxNode>) :
    CachingCommonSymbolCollector(fileToAstCache) {

    override val language: Language = Language.Java
    /**
     * Builds the parser the same way as the Java local resolve provider.
     */
    override val parser: Parser = Parser { text, cancellation -> parseJava(text, cancellation) }

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JavaSyntaxTokenType.IDENTIFIER

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    // Skips ignored node types and declarations marked private
    override fun nodeFilter(node: SyntaxNode): Boolean {
        // A node with no modifier list passes the private check, because the safe call yields
        // null. For private int x; the FIELD node's modifier list holds PRIVATE_KEYWORD, so that
        // node is rejected.
        return !node.elementTypeIn(ignoredTypes) && node.findFirstChild(JavaSyntaxElementType.MODIFIER_LIST)
            ?.findFirstChild(JavaSyntaxTokenType.PRIVATE_KEYWORD) == null
    }

    companion object {
        private val ignoredTypes = syntaxElementTypeSetOf(
            JavaSyntaxElementType.PACKAGE_STATEMENT,
            JavaSyntaxElementType.IMPORT_LIST,
            JavaSyntaxElementType.CODE_BLOCK
        )
        /**
         * Class, method and field names are collected, while local variables and parameters are
         * not matched.
         */
        private val matchedTypes = syntaxElementTypeSetOf(
            JavaSyntaxElementType.CLASS,
            JavaSyntaxElementType.METHOD,
            JavaSyntaxElementType.FIELD
        )
    }
}
