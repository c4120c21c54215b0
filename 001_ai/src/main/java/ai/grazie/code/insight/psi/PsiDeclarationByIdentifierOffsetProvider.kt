package ai.grazie.code.insight.psi

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.psi.codeblock.PsiCodeBlockProvider
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.descendantsByOffset

/**
 * Handles only files whose language equals the configured language; isApplicable is the gate for
 * getDeclaration.
 */
public abstract class PsiDeclarationByIdentifierOffsetProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val language: Language,
    private val codeBlockProvider: PsiCodeBlockProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : DeclarationByIdentifierOffsetProvider<Path> {

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    /**
     * Returns an empty string, never null, when the text cannot be read, no identifier covers the
     * offset, or the subtree yields nothing.
     */
    override suspend fun getDeclaration(path: Path, offset: Int): String {
        val documentText = Documents.textByPath(documentProvider, path) ?: return ""
        // The whole document is parsed again on every call; nothing is cached here.
        val rootNode = syntaxNodeProvider.parse(documentText, language)

        /*
         * Find the node whose identifier covers the given offset among the descendants at that offset, then collect
         * declarations in the subtree of that element.
         */
        val declarationNode = rootNode.descendantsByOffset(offset).firstOrNull { node ->
            codeBlockProvider.extractCodeBlock(node)?.identifier?.let { idCodeElement ->
                idCodeElement.offset <= offset && offset < (idCodeElement.offset + idCodeElement.text.length)
            } ?: false
        } ?: return ""

        // The identifier range is half-open: with an identifier at offset 10 of length 3, offsets
        // 10 to 12 match and 13 does not. The first descendant whose identifier covers the offset
        // wins.
        return collectDeclarationsInSubtree(documentText, declarationNode) ?: ""
    }

    /**
     * Collects declarations in the given start node subtree.
     *
     * @param startNode Start node to collect declarations from.
     * @return collected declaration text, or null if nothing is found.
     */
    protected abstract suspend fun collectDeclarationsInSubtree(documentText: String, startNode: SyntaxNode): String?
}
