/*
 * Finds the names of called functions in a Kotlin syntax tree so that the shared
 * PsiReferenceProvider base, set up for Language.kotlin, can report them as references.
 * getReferenceNodes keeps each CALL_EXPRESSION among the descendants. It moves to the callee's
 * REFERENCE_EXPRESSION child and then to that child's last IDENTIFIER token. The tokens found are
 * returned as a Flow.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow

/**
 * Provider that extracts function call references from Kotlin code using PSI.
 *
 * Filters only CALL_EXPRESSION node containing identifiers.
 */
class KotlinReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.kotlin, syntaxNodeProvider) {

    /**
     * Only the name token is returned, not the whole call. The node handed back for `compute(x)`
     * is the `compute` identifier.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        return ast.descendants()
            .filter {
                it.type == KtNodeTypes.CALL_EXPRESSION
            }
            .mapNotNull { callNode ->
                callNode.findFirstChild {
                    // A call whose callee is not a REFERENCE_EXPRESSION has no match here, and
                    // mapNotNull removes it.
                    it.type == KtNodeTypes.REFERENCE_EXPRESSION
                }
            }
            .mapNotNull { referenceExpr ->
                // Find last IDENTIFER child of REFERENCE_EXPRESSION
                // Inside REFERENCE_EXPRESSION: [qualifier], dot, identifier
                referenceExpr.findLastChild {
                    // If no IDENTIFIER token is present, the result is null and nothing is emitted
                    // for that call.
                    it.type == KtTokens.IDENTIFIER
                }
            }.asFlow()
    }
}
