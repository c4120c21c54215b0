package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.PsiReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findLastChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import org.ixbetec.lang.core.psi.RsElementTypes

/**
 * Provider that extracts function call references from Rust code using PSI.
 *
 * Filters only CALL_EXPR nodes.
 */
class RustReferenceProviderForRepoMap<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, Language.Rust, syntaxNodeProvider) {

    /**
     * Unlike the other languages there is no REFERENCE_EXPRESSION step; the identifier is searched
     * directly among the CALL_EXPR children.
     */
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> {
        // A file with no CALL_EXPR nodes gives an empty flow.
        return ast.descendants()
            .filter { it.type == RsElementTypes.CALL_EXPR }
            .mapNotNull { referenceExpr ->
                // Find last IDENTIFIER child of CALL_EXPR
                // Inside CALL_EXPR: [qualifier], dot/schar, identifier (method name)
                referenceExpr.findLastChild {
                    // Only direct children of the call are searched, so a call with no IDENTIFIER
                    // child yields null and is dropped by mapNotNull.
                    it.type == RsElementTypes.IDENTIFIER
                }
            }.asFlow()
    }
}
