/*
 * Adapts the shared local resolve provider to Java syntax. It says which nodes open a scope, which
 * nodes declare a name to match, and which tokens are identifiers, using element-type sets built
 * once in the companion.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonLocalResolveProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode

internal class JavaLocalResolveProvider<Path, Document>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : CommonLocalResolveProvider<Path, Document>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.Java

    /**
     * Code blocks, methods, classes and whole Java files each open a scope.
     */
    override fun isScopeDefinition(node: SyntaxNode): Boolean =
        node.elementTypeIn(scopeDefinitionElementTypes)

    /**
     * CLASS and METHOD are in both sets, so a class or method node is both a matched declaration
     * and a scope of its own.
     */
    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchNodeTypes)

    /**
     * This is an exact type comparison, so only IDENTIFIER tokens qualify and keyword tokens never
     * do.
     */
    override fun isIdentifier(node: SyntaxNode) =
        node.type == JavaSyntaxTokenType.IDENTIFIER

    /**
     * These sets live in the companion, so one copy is shared by every instance.
     */
    companion object {
        private val scopeDefinitionElementTypes =
            syntaxElementTypeSetOf(
                JavaSyntaxElementType.CODE_BLOCK,
                JavaSyntaxElementType.METHOD,
                JavaSyntaxElementType.CLASS,
                JavaSyntaxElementType.JAVA_FILE
            )
        private val matchNodeTypes = syntaxElementTypeSetOf(
            JavaSyntaxElementType.FIELD,
            JavaSyntaxElementType.LOCAL_VARIABLE,
            JavaSyntaxElementType.PARAMETER,
            JavaSyntaxElementType.CLASS,
            JavaSyntaxElementType.METHOD,
        )
    }
}
