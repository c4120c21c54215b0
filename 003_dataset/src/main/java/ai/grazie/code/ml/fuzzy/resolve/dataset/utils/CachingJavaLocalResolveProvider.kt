/*
 * Supplies the Java specifics to the shared local resolve provider: the Java parser, identifier
 * tokens, the node types that open a scope and the declaration types to match. Path and Document
 * here are type parameters, not java.nio.file.Path.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.lang.syntax.SyntaxNode

class CachingJavaLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    fileToAstCache: Map<Path, SyntaxNode>
) : CachingCommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, fileToAstCache) {
    companion object {
        /**
         * Code blocks, methods and classes count as scope definitions.
         */
        private val scopeDefinitionElementTypes =
            syntaxElementTypeSetOf(JavaSyntaxElementType.CODE_BLOCK, JavaSyntaxElementType.METHOD, JavaSyntaxElementType.CLASS)

        /**
         * Unlike the Java symbol collector, this set also matches local variables and parameters.
         */
        private val matchNodeTypes = syntaxElementTypeSetOf(
            JavaSyntaxElementType.FIELD,
            JavaSyntaxElementType.LOCAL_VARIABLE,
            JavaSyntaxElementType.PARAMETER,
            JavaSyntaxElementType.CLASS,
            JavaSyntaxElementType.METHOD
        )
    }

    override val language: Language = Language.Java
    /**
     * Wraps parseJava as a Parser that takes the text and a cancellation handle.
     */
    override val parser: Parser = Parser { text, cancellation -> parseJava(text, cancellation) }

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JavaSyntaxTokenType.IDENTIFIER

    /**
     * CLASS and METHOD nodes are both scope definitions and matched declarations.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean = node.elementTypeIn(scopeDefinitionElementTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)
}
