/*
 * Converts Java syntax nodes for classes and methods into CodeBlock records. The overrides fill
 * the inherited hooks: package and import nodes are reported as ignored, class and method nodes as
 * matched, and extractCodeBlock builds a block from a matched node. Each block splits the node's
 * children into a declaration, a body and the leading doc comment, joined by a single-space
 * delimiter.
 */
package ai.grazie.code.features.java.codeblock

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

class PsiJavaCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiCodeBlockProvider<Path>(documentProvider, syntaxNodeProvider, language = Language.Java) {

    companion object {

        /**
         * Package statements and import lists are flagged through isIgnoredNode so they never
         * count as code blocks.
         */
        private val ignoredTypes = com.intellij.platform.syntax.syntaxElementTypeSetOf(
            JavaSyntaxElementType.PACKAGE_STATEMENT,
            JavaSyntaxElementType.IMPORT_LIST,
        )

        /**
         * Only these two element types are matched; other declarations, such as fields, produce no
         * block here.
         */
        private val matchedTypes = com.intellij.platform.syntax.syntaxElementTypeSetOf(
            JavaSyntaxElementType.CLASS,
            JavaSyntaxElementType.METHOD
        )
    }

    override fun isIgnoredNode(node: SyntaxNode): Boolean =
        node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean =
        node.elementTypeIn(matchedTypes)

    /**
     * Any type other than class or method yields null, as does a class or method whose declaration
     * helper returns null.
     */
    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? {
        return when (node.type) {
            JavaSyntaxElementType.CLASS -> {
                // A null declaration aborts the block, so a partial class is never built without
                // its header.
                val declaration = node.getClassDeclaration() ?: return null

                CodeBlock(
                    type = CodeBlockType.CLASS,
                    identifier = node.getIdentifier(),
                    declaration = declaration,
                    delimiter = " ",
                    body = node.getClassBody(),
                    documentation = node.firstChildToCodeElement(JavaDocSyntaxElementType.DOC_COMMENT)
                )
            }

            // Unlike a class, the method body is taken from the CODE_BLOCK child itself rather
            // than from the first brace onwards.
            JavaSyntaxElementType.METHOD -> {
                val declaration = node.getMethodDeclaration() ?: return null

                CodeBlock(
                    type = CodeBlockType.FUNCTION,
                    identifier = node.getIdentifier(),
                    declaration = declaration,
                    delimiter = " ",
                    body = node.childrenToCodeElement { it.type == JavaSyntaxElementType.CODE_BLOCK },
                    documentation = node.firstChildToCodeElement(JavaDocSyntaxElementType.DOC_COMMENT)
                )
            }
            else -> null
        }
    }

    /**
     * The body runs from the class's opening brace through every later child, so braces and
     * members are included.
     */
    private fun SyntaxNode.getClassBody(): CodeElement? {
        val nodes = children()
        // Without a brace, dropWhile would discard every child, so a missing body is reported as
        // null up front.
        if (nodes.none { it.type == JavaSyntaxTokenType.LBRACE })
            return null

        return nodes.dropWhile { it.type != JavaSyntaxTokenType.LBRACE }.toCodeElement()
    }

    /**
     * Passes the Java identifier token type to the inherited getIdentifier, which picks the name
     * for the block.
     */
    private fun SyntaxNode.getIdentifier() = getIdentifier(JavaSyntaxTokenType.IDENTIFIER)

    // Everything between the leading doc comment and the opening brace, without trailing whitespace
    private fun SyntaxNode.getClassDeclaration(): CodeElement? = children()
        .asSequence()
        .dropWhile { it.type == JavaDocSyntaxElementType.DOC_COMMENT || it.type == SyntaxTokenTypes.WHITE_SPACE }
        .takeWhile { it.type != JavaSyntaxTokenType.LBRACE }
        .filter { it.text.isNotEmpty() }
        .toList()
        .dropLastWhile { it.type == SyntaxTokenTypes.WHITE_SPACE }
        .toCodeElement()

    // Everything between the leading doc comment and the method body, without trailing whitespace
    private fun SyntaxNode.getMethodDeclaration(): CodeElement? = children()
        .asSequence()
        .dropWhile { it.type == JavaDocSyntaxElementType.DOC_COMMENT || it.type == SyntaxTokenTypes.WHITE_SPACE }
        .takeWhile { it.type != JavaSyntaxElementType.CODE_BLOCK }
        .filter { it.text.isNotEmpty() }
        .toList()
        .dropLastWhile { it.type == SyntaxTokenTypes.WHITE_SPACE }
        .toCodeElement()

}
