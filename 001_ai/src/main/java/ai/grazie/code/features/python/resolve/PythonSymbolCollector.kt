/*
 * Sets up the common symbol collector for Python so that it picks out class and function
 * declarations, or a chosen subset of them. The constructor's `symbols` set decides which
 * declaration node types match. `nodeToTypeStr` labels a node by the enum constant for its type,
 * and no node is ever ignored.
 */
package ai.grazie.code.features.python.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes

class PythonSymbolCollector<Path : Any>(
    languageProvider: LanguageProvider<Path>,
    documentProvider: DocumentProvider<Path, *>,
    syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet(),
) : CommonSymbolCollector<Path>(
    languageProvider,
    documentProvider,
    syntaxNodeProvider
) {
    /**
     * Each constant ties a reported type name to a declaration node type. Adding a constant
     * extends both the default match set and the labels.
     */
    enum class SymbolType(
        val nodeType: SyntaxElementType,
    ) {
        CLASS(PyElementTypes.CLASS_DECLARATION),
        FUNCTION(PyElementTypes.FUNCTION_DECLARATION),
    }

    override val language: Language = Language.Python

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == PyTokenTypes.IDENTIFIER
    }

    override fun isIgnored(node: SyntaxNode): Boolean {
        return false
    }

    /**
     * Built from the constructor's symbols. With the default every constant's node type matches,
     * and an empty set matches nothing.
     */
    private val matchedTypes = syntaxElementTypeSetOf(
        *symbols.map { it.nodeType }.toTypedArray()
    )

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    /**
     * Searches all constants, not only the selected ones. For example, a FUNCTION_DECLARATION node
     * yields "FUNCTION", and any unlisted type yields null.
     */
    override fun nodeToTypeStr(node: SyntaxNode): String? {
        return SymbolType.entries.find { it.nodeType == node.type }?.name
    }
}
