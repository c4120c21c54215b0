/*
 * Configures the shared symbol collector for Python, reporting class and function declarations.
 * The `symbols` argument can narrow this to a subset. Matching uses the chosen subset, while each
 * matched node is labelled by the name of its enum entry.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class PythonSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet()
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    /**
     * Each entry links a reportable kind to its declaration node type. The entry name becomes the
     * type string.
     */
    enum class SymbolType(val nodeType: SyntaxElementType) {
        CLASS(PyElementTypes.CLASS_DECLARATION), FUNCTION(PyElementTypes.FUNCTION_DECLARATION)
    }

    /**
     * Built once at construction. An empty `symbols` set matches no node.
     */
    private val matchedTypes = syntaxElementTypeSetOf(*symbols.map { it.nodeType }.toTypedArray())

    override val language: Language = Language.python
    /**
     * No Python node is skipped.
     */
    override fun isIgnored(node: SyntaxNode): Boolean = false

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == PyTokenTypes.IDENTIFIER

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * The lookup scans every entry, not only the selected ones. FUNCTION_DECLARATION gives
     * "FUNCTION", and any unlisted node type gives null.
     */
    override fun nodeToTypeStr(node: SyntaxNode): String? = SymbolType.entries.find { it.nodeType == node.type }?.name
}
