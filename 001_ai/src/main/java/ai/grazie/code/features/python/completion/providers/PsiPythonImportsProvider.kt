package ai.grazie.code.features.python.completion.providers

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.dropWhile
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flatMapConcat

class PsiPythonImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
    private val language = Language.Python

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A file whose text cannot be loaded contributes no imports rather than an error.
        val documentText =
            documentProvider.charsByPath(file)
                ?: return emptyFlow()

        val syntaxNode = syntaxNodeProvider.parse(documentText, language)

        return syntaxNode
            .descendants()
            .asFlow()
            .flatMapConcat { syntaxNode ->
                when (syntaxNode.type) {
                    PyElementTypes.IMPORT_STATEMENT ->
                        PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x1(
                            PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedFilterClosure2x1(
                                syntaxNode
                                    .children()
                                    .asFlow()
                            ),
                            this,
                            syntaxNode
                        )

                    PyElementTypes.FROM_IMPORT_STATEMENT -> {
                        // A from-import with no usable source produces no names instead of failing
                        // the whole flow.
                        val fromImportSource = extractFromImportStatementSource(syntaxNode) ?: return@flatMapConcat emptyFlow()
                        PsiPythonImportsProviderCollectImportsInvokeSuspendInlinedMapNotNullClosure2x2(
                            syntaxNode
                                .children()
                                .asFlow()
                                .dropWhile { it.type != PyTokenTypes.IMPORT_KEYWORD },
                            this,
                            fromImportSource,
                            syntaxNode
                        )
                    }
                    else -> emptyFlow()
                }
            }
    }

    override suspend fun isApplicable(path: Path): Boolean {
        // Paths whose language cannot be determined are treated as not Python.
        val language = languageProvider.language(path) ?: return false
        return language == this.language
    }

    /**
     * Extracts the text of an import statement or from-import statement node.
     * Excludes trailing comments and whitespace nodes from the result.
     *
     * @receiver SyntaxNode representing an import or from-import statement
     * @return String representation of the import statement without trailing comments/whitespace
     */
    fun SyntaxNode.extractImportContent(): String {
        val beginNodeTypes = syntaxElementTypeSetOf(PyTokenTypes.IMPORT_KEYWORD, PyTokenTypes.FROM_KEYWORD)
        val ignoredNodeTypes = syntaxElementTypeSetOf(PyTokenTypes.END_OF_LINE_COMMENT) + PyTokenTypes.WHITESPACE
        // Children before the import or from keyword, such as leading whitespace or comments, are
        // left out, so the text starts at the keyword.
        val children = children().dropWhile { it.elementTypeIn(beginNodeTypes).not() }.toList()

        val filteredChildren =
            children.dropLastWhile {
                it.elementTypeIn(ignoredNodeTypes)
            }

        return filteredChildren.joinToString(separator = "") { it.getTextAsStr() }
    }

    /**
     * Extracts the name and target expression nodes from a Python import element.
     *
     * @param node The import element node to extract from
     * @return A Pair containing the reference expression (name) and optional target expression (alias)
     */
    fun extractImportElementNameAndTarget(node: SyntaxNode): Pair<SyntaxNode, SyntaxNode?>? {
        // Throws IllegalArgumentException for any other node type; callers must pass an
        // IMPORT_ELEMENT.
        require(node.type == PyElementTypes.IMPORT_ELEMENT)

        // An element without a reference expression, as in incomplete code, gives null instead of
        // a pair with a missing name.
        val referenceExpressionNode =
            node.findFirstChild(PyElementTypes.REFERENCE_EXPRESSION)
                ?: return null
        val targetExpressionNode = node.findFirstChild(PyElementTypes.TARGET_EXPRESSION)
        return referenceExpressionNode to targetExpressionNode
    }

    /**
     * Extracts the source parts of a from-import statement.
     * Handles both absolute imports (from module import x) and relative imports (from .module import x).
     *
     * @param node The from-import statement node to extract from
     * @return List of strings representing the import source, or null if invalid
     */
    private fun extractFromImportStatementSource(node: SyntaxNode): List<String>? {
        require(node.type == PyElementTypes.FROM_IMPORT_STATEMENT)

        val nodesToImportKeyword =
            node
                .children()
                .takeWhile { it.type != PyTokenTypes.IMPORT_KEYWORD }
        // Dots before the import keyword give the relative level: "from ..pkg import x" yields two
        // dots, so the source starts with two "." entries.
        val dotsCount = nodesToImportKeyword.count { it.type == PyTokenTypes.DOT }
        val referenceExpression = nodesToImportKeyword.firstOrNull { it.type == PyElementTypes.REFERENCE_EXPRESSION }

        val prefixList = buildList(dotsCount) { repeat(dotsCount) { add(".") } }

        // A bare "from . import x" still yields ["."]; only a statement with neither dots nor a
        // module name gives null, and the caller then emits nothing for it.
        val importFromSource =
            buildList {
                addAll(prefixList)
                // Each leading dot becomes its own "." part, and the dotted module path is split
                // into parts after them, giving [".", ".", "pkg"] for "from ..pkg import x".
                if (referenceExpression != null) addAll(toImportedQualifiedNameSource(referenceExpression))
            }.takeIf { it.isNotEmpty() }

        return importFromSource
    }

    /**
     * Converts a reference expression node to a list of string parts of the qualified name.
     * For example "foo.bar.baz" becomes ["foo", "bar", "baz"].
     *
     * @param node ReferenceExpression node representing a qualified name
     * @return List of string parts of the qualified name
     */
    fun toImportedQualifiedNameSource(node: SyntaxNode): List<String> = node.text.split('.')
}
