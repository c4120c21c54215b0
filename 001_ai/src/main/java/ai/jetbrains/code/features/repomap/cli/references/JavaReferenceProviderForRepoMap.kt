/*
 * Finds the names of called methods in a Java syntax tree for the shared PsiReferenceProvider
 * base, which this class sets up for Language.java. getReferenceNodes walks the tree's descendants
 * and keeps method call nodes. From each call it steps to the reference expression child, then to
 * that expression's final identifier. It returns those identifier nodes as a Flow.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Provider that extracts method call references from Java code using PSI.
 *
 * Filters only METHOD_CALL_EXPRESSION nodes.
 */
class JavaReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.java, syntaxNodeProvider) {

    /**
     * Gives one IDENTIFIER node for each call whose callee is a named reference. For
     * `a.b.foo(bar())` it gives `foo` and `bar`, because the inner call is a descendant too.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        return ast.descendants()
            .filter {
                it.type == JavaSyntaxElementType.METHOD_CALL_EXPRESSION
            }.mapNotNull { callNode ->
                callNode.findFirstChild {
                    // A callee that is not a plain reference has no child of this type, so
                    // mapNotNull drops that call without an error.
                    it.type == JavaSyntaxElementType.REFERENCE_EXPRESSION
                }
            }.mapNotNull { referenceExpr ->
                // Find last IDENTIFIER child of REFERENCE_EXPRESSION
                // Inside REFERENCE_EXPRESSION: [qualifier], dot, identifier
                referenceExpr.findLastChild {
                    // A reference with no IDENTIFIER child gives null, so that call is skipped as
                    // well.
                    it.type == JavaSyntaxTokenType.IDENTIFIER
                }
            }.asFlow()
    }
}
