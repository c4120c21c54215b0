/*
 * Converts Java syntax trees into CodeBlock records for classes and methods. The overrides tell
 * the shared PsiCodeBlockProvider which node types to skip (package statement and import list) and
 * which to match (class and method). extractCodeBlock then splits a matched node into its
 * identifier, header, body and doc comment. The header and body are cut from the node's direct
 * children, using the first opening brace for classes and the code block child for methods.
 */
package ai.grazie.code.features.java.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children

class PsiJavaCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiCodeBlockProvider<Path>(documentProvider, syntaxNodeProvider, Language.java) {
    override fun isIgnoredNode(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * Any other node type yields null. A class or method whose header comes out null also yields
     * null, so no block is produced for it.
     */
    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? =
        when (node.type) {
            JavaSyntaxElementType.CLASS -> {
                val declaration = getClassDeclaration(node) ?: return null
                CodeBlock(
                    CodeBlockType.CLASS, getIdentifier(node), declaration, " ", getClassBody(node),
                    node.firstChildToCodeElement(JavaDocSyntaxElementType.DOC_COMMENT)
                )
            }

            JavaSyntaxElementType.METHOD -> {
                val declaration = getMethodDeclaration(node) ?: return null
                CodeBlock(
                    CodeBlockType.FUNCTION, getIdentifier(node), declaration, " ",
                    node.childrenToCodeElement { it.type == JavaSyntaxElementType.CODE_BLOCK },
                    node.firstChildToCodeElement(JavaDocSyntaxElementType.DOC_COMMENT)
                )
            }

            else -> null
        }

    /**
     * The body runs from the first LBRACE through the last child, so it keeps both braces. With no
     * brace present, the result is null.
     */
    private fun getClassBody(node: SyntaxNode): CodeElement? {
        val nodes = node.children()
        return if (nodes.any { it.type == JavaSyntaxTokenType.LBRACE }) {
            nodes.dropWhile { it.type != JavaSyntaxTokenType.LBRACE }
                .toCodeElement()
        } else null
    }

    private fun getIdentifier(node: SyntaxNode): CodeElement = node.getIdentifier(JavaSyntaxTokenType.IDENTIFIER)

    private fun getClassDeclaration(node: SyntaxNode): CodeElement? =
        node.children()
            .dropWhile {
                // Only leading doc comments and whitespace are skipped. Other comments stay in the
                // header.
                it.type == JavaDocSyntaxElementType.DOC_COMMENT || it.type == SyntaxTokenTypes.WHITE_SPACE
            }
            .takeWhile { it.type != JavaSyntaxTokenType.LBRACE }
            .filter { it.text.length > 0 }
            .toList()
            .dropLastWhile { it.type == SyntaxTokenTypes.WHITE_SPACE }
            .toCodeElement()

    /**
     * Like getClassDeclaration, but the scan stops at the method's code block. If a method has no
     * code block, every remaining child is kept.
     */
    private fun getMethodDeclaration(node: SyntaxNode): CodeElement? =
        node.children().dropWhile {
            it.type == JavaDocSyntaxElementType.DOC_COMMENT || it.type == SyntaxTokenTypes.WHITE_SPACE
        }
            .takeWhile { it.type != JavaSyntaxElementType.CODE_BLOCK }
            .filter { it.text.length > 0 }
            .toList()
            .dropLastWhile { it.type == SyntaxTokenTypes.WHITE_SPACE }
            .toCodeElement()

    companion object {
        // Nodes of these types are skipped.
        private val ignoredTypes =
            syntaxElementTypeSetOf(
                JavaSyntaxElementType.PACKAGE_STATEMENT, JavaSyntaxElementType.IMPORT_LIST
            )

        // Only classes and methods produce code blocks.
        private val matchedTypes =
            syntaxElementTypeSetOf(JavaSyntaxElementType.CLASS, JavaSyntaxElementType.METHOD)
    }
}
