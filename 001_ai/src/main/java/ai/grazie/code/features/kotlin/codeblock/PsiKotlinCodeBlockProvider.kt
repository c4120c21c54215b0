/*
 * Splits Kotlin syntax trees into code blocks: classes and objects become CLASS blocks, while
 * functions, secondary constructors and init blocks become FUNCTION blocks. The base provider uses
 * the match and ignore sets and the child-collection override to decide which nodes to visit. Each
 * block is built from slices of a node's direct children: the declaration header, the body, the
 * KDoc and the identifier. If no header can be built, the node yields no block.
 */
package ai.grazie.code.features.kotlin.codeblock

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class PsiKotlinCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiCodeBlockProvider<Path>(documentProvider, syntaxNodeProvider, Language.Kotlin) {

    companion object {
        /**
         * Package directive, import list and BLOCK nodes are reported to the base provider as
         * ignored.
         */
        private val ignoredTypes = syntaxElementTypeSetOf(
            KtNodeTypes.PACKAGE_DIRECTIVE,
            KtNodeTypes.IMPORT_LIST,
            KtNodeTypes.BLOCK
        )

        private val matchedTypes = syntaxElementTypeSetOf(
            KtNodeTypes.CLASS,
            KtNodeTypes.OBJECT_DECLARATION,
            KtNodeTypes.FUN,
            KtNodeTypes.SECONDARY_CONSTRUCTOR,
            KtNodeTypes.CLASS_INITIALIZER
        )
    }

    override fun isIgnoredNode(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * The `return null` inside a constructor argument exits the whole method, so a node with no
     * declaration produces no CodeBlock at all.
     */
    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? { return when (node.type) {
        KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> CodeBlock(
            type = CodeBlockType.CLASS,
            identifier = node.getIdentifier(),
            declaration = node.getClassDeclaration() ?: return null,
            delimiter = " ",
            body = node.firstChildToCodeElement(KtNodeTypes.CLASS_BODY),
            documentation = node.firstChildToCodeElement(KtTokens.DOC_COMMENT)
        )

        KtNodeTypes.FUN,
        KtNodeTypes.SECONDARY_CONSTRUCTOR,
        KtNodeTypes.CLASS_INITIALIZER -> CodeBlock(
            type = CodeBlockType.FUNCTION,
            identifier = node.getIdentifier(),
            declaration = node.getFunctionDeclaration() ?: return null,
            delimiter = " ",
            body = node.getFunctionBody(),
            documentation = node.firstChildToCodeElement(KtTokens.DOC_COMMENT)
        )

        else -> null
    } }

    override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> = when (node.type) {
        KtNodeTypes.CLASS,
        KtNodeTypes.OBJECT_DECLARATION -> {
            // A class without a body, such as `class A(val x: Int)`, has no CLASS_BODY, so the
            // search falls back to the class node itself.
            val body = node.findFirstChild(KtNodeTypes.CLASS_BODY)

            super.collectChildCodeBlockNodes(body ?: node)
        }

        else -> super.collectChildCodeBlockNodes(node)
    }

    private fun SyntaxNode.getFunctionDeclaration(): CodeElement? =
        children()
            .dropWhile { child -> child.type == KtTokens.DOC_COMMENT || child.type == KtTokens.WHITE_SPACE }
            .takeWhile { child -> child.type != KtTokens.EQ && child.type != KtNodeTypes.BLOCK }
            .filter { child -> child.text.isNotEmpty() }
            .toList()
            .dropLastWhile { child -> child.type == KtTokens.WHITE_SPACE }
            .toCodeElement()

    /**
     * For expression bodies the body runs from `=` to the end, so `= x` includes the equals sign;
     * otherwise only BLOCK children are used.
     */
    private fun SyntaxNode.getFunctionBody(): CodeElement? {
        val children = children()

        return if (children.any { child -> child.type == KtTokens.EQ }) {
            children.dropWhile { child -> child.type != KtTokens.EQ }.toCodeElement()
        } else {
            childrenToCodeElement { child -> child.type == KtNodeTypes.BLOCK }
        }
    }

    private fun SyntaxNode.getIdentifier(): CodeElement? = when (type) {
        // Secondary constructors have no IDENTIFIER token, so every child before the parameter
        // list, such as the `constructor` keyword, serves as the identifier.
        KtNodeTypes.SECONDARY_CONSTRUCTOR -> children().takeWhile { child -> child.type != KtNodeTypes.VALUE_PARAMETER_LIST }.toCodeElement()
        else -> getIdentifier(KtTokens.IDENTIFIER)
    }

    /**
     * Unlike the function header, this keeps children with empty text and stops only at the class
     * body, so supertypes and constraints are part of the header.
     */
    private fun SyntaxNode.getClassDeclaration(): CodeElement? = children()
        .dropWhile { child -> child.type == KtTokens.DOC_COMMENT || child.type == KtTokens.WHITE_SPACE }
        .takeWhile { child -> child.type != KtNodeTypes.CLASS_BODY }
        .toList()
        .dropLastWhile { child -> child.type == KtTokens.WHITE_SPACE }
        .toCodeElement()
}
