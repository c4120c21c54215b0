/*
 * Finds the identifier nodes of references in a parsed syntax tree and streams them as a flow for
 * the base reference provider. getReferenceNodes walks every descendant, keeps those whose type is
 * in referenceTypes, and maps each one to an identifier through findIdentifierNode.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.platform.syntax.SyntaxElementTypeSet

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

public abstract class PsiEveryReferenceProvider<Path>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    language: Language,
    internal val referenceTypes: SyntaxElementTypeSet,
    private val identifierTypes: SyntaxElementTypeSet,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : PsiReferenceProvider<Path>(languageProvider, documentProvider, language, syntaxNodeProvider) {
    override fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode> = flow {
        ast.descendants().filter {
            it.elementTypeIn(referenceTypes)
        }.mapNotNull {
            // A reference with no identifier-typed node below it gives null and is dropped by
            // mapNotNull, so it emits nothing.
            findIdentifierNode(it)
        }.forEach {
            emit(it)
        }
    }

    /**
     * Only when findFirstChild finds no identifier-typed node does this fall back to visiting all
     * descendants.
     */
    internal fun findIdentifierNode(node: SyntaxNode): SyntaxNode? =
        node.findFirstChild { it.elementTypeIn(identifierTypes) }
            ?: run {
                var rv: SyntaxNode? = null

                node.visitDescendants { desc ->
                    if (desc.elementTypeIn(identifierTypes)) {
                        // rv is overwritten on each match, so the result is the last identifier
                        // the visit reaches, not the first.
                        rv = desc
                    }
                }

                rv
            }
}
