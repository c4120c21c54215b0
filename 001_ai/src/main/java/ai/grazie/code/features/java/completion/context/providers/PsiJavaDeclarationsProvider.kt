/*
 * Turns Java source into a condensed text of its declarations. collectDeclarations loads the
 * document, parses it into a syntax tree and hands the root to the companion walker, which the
 * identifier-offset provider also calls on a subtree. The walker selects nodes by the
 * DeclarationOptions flags and joins the text of their leaf tokens.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

public class PsiJavaDeclarationsProvider<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : JavaDeclarationsProvider<Path> {
    private val language = Language.Java

    override suspend fun collectDeclarations(
        file: Path,
        options: JavaDeclarationsProvider.DeclarationOptions
    ): String? {
        // A missing document yields an empty string rather than null.
        val documentText = documentProvider.charsByPath(file) ?: return ""
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)
        return collectDeclarationsInSubtree(syntaxNode, options)
    }

    public companion object {
        private val newlineRegex = Regex("(\\s*\\n)+")

        /**
         * Keeps only leaves with non-empty text, one per start offset, so no text is emitted
         * twice, and concatenates them in tree order, whitespace tokens included. Runs of
         * whitespace ending in a newline then fold to one newline, e.g. "int a;\n   \n\n  int b;"
         * becomes "int a;\n  int b;", and the ends are trimmed.
         */
        internal fun collectDeclarationsInSubtree(
            startNode: SyntaxNode,
            options: JavaDeclarationsProvider.DeclarationOptions,
        ): String =
            startNode
                .descendants { node ->
                    if (!options.private) {
                        // Only a PRIVATE token that is a direct child of the node's own modifier
                        // list marks the node private.
                        val isPrivate = node
                            .findFirstChild(JavaSyntaxElementType.MODIFIER_LIST)
                            ?.findFirstChild(JavaSyntaxTokenType.PRIVATE_KEYWORD) != null
                        if (isPrivate) return@descendants false
                    }

                    // Nodes for which this predicate returns false are left out. Package
                    // statements and code blocks (bodies) always are, the listed kinds follow
                    // their option flag, and anything unlisted is kept.
                    when (node.type) {
                        JavaSyntaxElementType.PACKAGE_STATEMENT -> false
                        JavaSyntaxElementType.IMPORT_LIST -> options.imports
                        JavaSyntaxElementType.CLASS -> options.classesAndObjects
                        JavaSyntaxElementType.METHOD -> options.functionAndConstructors
                        JavaSyntaxElementType.FIELD -> options.properties
                        JavaSyntaxElementType.CODE_BLOCK -> false
                        JavaDocSyntaxElementType.DOC_COMMENT -> options.comments
                        else -> true
                    }
                }
                .filter {
                    // Line and block comments are plain tokens, not DOC_COMMENT nodes, so they
                    // need this separate check against options.comments.
                    when (it.type) {
                        JavaSyntaxTokenType.END_OF_LINE_COMMENT,
                        JavaSyntaxTokenType.C_STYLE_COMMENT,
                            -> options.comments

                        else -> true
                    }
                }
                .filter { it.children().none() }
                .filter { it.startOffset != it.endOffset }
                .distinctBy { it.startOffset }
                .map { it.text }
                .joinToString("")
                .replace(newlineRegex, "\n")
                .trim()
    }
}
