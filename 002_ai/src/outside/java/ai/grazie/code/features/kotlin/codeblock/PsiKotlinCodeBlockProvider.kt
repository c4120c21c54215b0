/*
 * Splits Kotlin syntax trees into class and function code blocks for the generic
 * PsiCodeBlockProvider. Each matched node becomes a CodeBlock with a name, a header without the
 * body, the body and any doc comment. Package directives, import lists and statement blocks are
 * marked as ignored. For classes and objects, the child search is narrowed to the class body, so
 * nested declarations become blocks of their own. The private helpers walk a node's direct
 * children in source order and cut them at the first body token.
 */
package ai.grazie.code.features.kotlin.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens.DOC_COMMENT
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens.EQ
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens.IDENTIFIER
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens.WHITE_SPACE
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.BLOCK
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.CLASS
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.CLASS_BODY
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.CLASS_INITIALIZER
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.FUN
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.IMPORT_LIST
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.OBJECT_DECLARATION
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.PACKAGE_DIRECTIVE
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.SECONDARY_CONSTRUCTOR
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes.VALUE_PARAMETER_LIST

class PsiKotlinCodeBlockProvider<Path>(
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiCodeBlockProvider<Path>(documentProvider, syntaxNodeProvider, Language.kotlin) {
    override fun isIgnoredNode(node: SyntaxNode): Boolean =
        node.elementTypeIn(ignoredTypes)

    override fun isMatchedNode(node: SyntaxNode): Boolean =
        node.elementTypeIn(matchedTypes)

    /**
     * Returns null for unmatched types, and also when the header helper yields null, so a node
     * without a usable header produces no block.
     */
    override fun extractCodeBlock(node: SyntaxNode): CodeBlock? = when (node.type) {
        CLASS, OBJECT_DECLARATION -> {
            // A class such as `class A(val x: Int)` has no CLASS_BODY child, so its body element
            // comes from a missing child.
            node.getClassDeclaration()?.let { declaration ->
                CodeBlock(
                    CodeBlockType.CLASS,
                    node.getIdentifier(),
                    declaration,
                    " ",
                    node.firstChildToCodeElement(CLASS_BODY),
                    node.firstChildToCodeElement(DOC_COMMENT)
                )
            }
        }
        FUN, SECONDARY_CONSTRUCTOR, CLASS_INITIALIZER -> {
            // For `fun f() = 1` the header is `fun f()` and the body starts at `=`; for a
            // block-bodied function the body is the BLOCK child.
            node.getFunctionDeclaration()?.let { declaration ->
                CodeBlock(
                    CodeBlockType.FUNCTION,
                    node.getIdentifier(),
                    declaration,
                    " ",
                    node.getFunctionBody(),
                    node.firstChildToCodeElement(DOC_COMMENT)
                )
            }
        }
        else -> null
    }

    override fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> = when (node.type) {
        // Falls back to the node itself when there is no class body, as in `object O`.
        CLASS, OBJECT_DECLARATION -> super.collectChildCodeBlockNodes(node.findFirstChild(CLASS_BODY) ?: node)
        else -> super.collectChildCodeBlockNodes(node)
    }

    /*
     * This handler excludes function body
     */
    private fun SyntaxNode.getFunctionDeclaration() = children()
        .dropWhile { it.type == DOC_COMMENT || it.type == WHITE_SPACE }
        .takeWhile { it.type != EQ && it.type != BLOCK }
        .filter { it.text.isNotEmpty() }
        .toList()
        .dropLastWhile { it.type == WHITE_SPACE }
        .toCodeElement()

    /*
     * This handler picks either right hand expression or function block
     */
    private fun SyntaxNode.getFunctionBody() =
        children().let {
            // Only direct children are checked, and a parameter's default `=` sits inside the
            // parameter list, so it does not select this branch.
            if (it.any { child -> child.type == EQ })
                // Keeps the EQ token and everything after it, so the body text begins with `=`.
                it.dropWhile { child -> child.type != EQ }.toCodeElement()
            else
                childrenToCodeElement { child -> child.type == BLOCK }
        }

    /*
     * Secondary constructors have no name, so everything before the parameter list is used
     */
    private fun SyntaxNode.getIdentifier() = if (type == SECONDARY_CONSTRUCTOR) {
        // For `private constructor(x: Int) : this(x)` this yields the modifiers and the
        // `constructor` keyword.
        children()
            .takeWhile { it.type != VALUE_PARAMETER_LIST }
            .toCodeElement()
    } else {
        // Init blocks have no IDENTIFIER child.
        getIdentifier(IDENTIFIER)
    }

    private fun SyntaxNode.getClassDeclaration(): CodeElement? = children()
        .dropWhile { it.type == DOC_COMMENT || it.type == WHITE_SPACE }
        .takeWhile { it.type != CLASS_BODY }
        .toList()
        .dropLastWhile { it.type == WHITE_SPACE }
        .toCodeElement()

    companion object {
        // Read by isIgnoredNode; listing BLOCK marks statement blocks, such as function bodies, as
        // ignored along with package and import headers.
        private val ignoredTypes = syntaxElementTypeSetOf(
            PACKAGE_DIRECTIVE,
            IMPORT_LIST,

            BLOCK
        )
        // Read by isMatchedNode; every type here has a branch in extractCodeBlock, which keeps the
        // two in step.
        private val matchedTypes = syntaxElementTypeSetOf(
            CLASS,
            OBJECT_DECLARATION,

            FUN,
            SECONDARY_CONSTRUCTOR,
            CLASS_INITIALIZER,
        )
    }
}
