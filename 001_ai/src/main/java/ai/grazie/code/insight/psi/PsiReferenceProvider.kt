/*
 * Base reference provider tied to one language. A path is applicable only when the language
 * provider reports that same language. Collecting references reads the document, parses it into a
 * syntax tree and passes the root to the subclass's getReferenceNodes. A reference's text is its
 * node's text as a string.
 */
package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

abstract class PsiReferenceProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : ReferenceProvider<Path, SyntaxNode> {
    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    override suspend fun collectReferences(path: Path): Flow<SyntaxNode> {
        // A path with no readable document yields an empty flow instead of an error.
        val document = Documents.charsByPath(documentProvider, path) ?: return emptyFlow()
        val ast = syntaxNodeProvider.parse(document, language)

        return getReferenceNodes(ast)
    }

    override suspend fun text(path: Path, reference: SyntaxNode): String = reference.textAsStr

    abstract fun getReferenceNodes(ast: SyntaxNode): Flow<SyntaxNode>
}
