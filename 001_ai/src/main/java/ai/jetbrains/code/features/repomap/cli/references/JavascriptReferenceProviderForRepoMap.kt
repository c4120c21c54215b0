/*
 * Finds the names of called functions in a JavaScript syntax tree for the shared
 * PsiReferenceProvider base, which is set up here with Language.javaScript. Every CALL_EXPRESSION
 * among the tree's descendants is narrowed to its first REFERENCE_EXPRESSION child. That child is
 * narrowed again to its last IDENTIFIER token, and the tokens come back as a Flow. A call is left
 * out if either step finds nothing.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Provider that extracts function call references from JavaScript code using PSI.
 *
 * Filters only CALL_EXPRESSION node containing identifiers.
 */
class JavascriptReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.javaScript, syntaxNodeProvider) {

    /**
     * Results follow the order of descendants(). Nested calls such as `f(g())` add one name for
     * each call, here `f` and `g`.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        return ast.descendants()
            .filter {
                it.type == JSElementTypes.CALL_EXPRESSION
            }
            .mapNotNull { callNode ->
                callNode.findFirstChild {
                    // An indexed or parenthesised callee, such as `arr[0]()`, has no direct
                    // REFERENCE_EXPRESSION child and is dropped here.
                    it.type == JSElementTypes.REFERENCE_EXPRESSION
                }
            }
            .mapNotNull { referenceExpr ->
                // Find last IDENTIFER child of REFERENCE_EXPRESSION
                // Inside REFERENCE_EXPRESSION: [qualifier], dot, identifier
                referenceExpr.findLastChild {
                    // Taking the last identifier skips the qualifier, so `obj.run()` gives `run`
                    // rather than `obj`.
                    it.type == JSTokenTypes.IDENTIFIER
                }
            }.asFlow()
    }
}
