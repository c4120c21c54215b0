/*
 * Tells CommonSymbolCollector how to find Kotlin declarations: which token is an identifier, which
 * subtrees to skip, which declaration kinds to collect and how to name them. The kinds to collect
 * are a subset of SymbolType, fixed into matchedTypes when the object is constructed. bindTo makes
 * a new collector over the same providers with a different subset. typeStrToSymbolType maps the
 * names produced by nodeToTypeStr back to enum entries.
 */
package ai.grazie.code.features.kotlin.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

class KotlinSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet()
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {

    /**
     * Each entry pairs a kind with its node type, and the entry name is the string nodeToTypeStr
     * returns. For example, a KtNodeTypes.FUN node is named "FUNCTION".
     */
    enum class SymbolType(val nodeType: SyntaxElementType) {
        CLASS(KtNodeTypes.CLASS),
        OBJECT(KtNodeTypes.OBJECT_DECLARATION),
        FUNCTION(KtNodeTypes.FUN),
        CONSTRUCTOR(KtNodeTypes.SECONDARY_CONSTRUCTOR),
        PROPERTY(KtNodeTypes.PROPERTY);
    }

    /**
     * Built once per instance from the symbols argument. An empty symbols set produces an empty
     * type set, so matches returns false for every node.
     */
    private val matchedTypes = syntaxElementTypeSetOf(
        *symbols.map { it.nodeType }.toTypedArray()
    )

    override val language: Language = Language.Kotlin

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == KtTokens.IDENTIFIER
    }

    override fun isIgnored(node: SyntaxNode): Boolean {
        return node elementTypeIn ignoredTypes
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node elementTypeIn matchedTypes
    }

    /**
     * Searches all entries, not just the chosen subset, so it can name a kind this instance does
     * not match. It returns null for any node type not in SymbolType.
     */
    override fun nodeToTypeStr(node: SyntaxNode): String? = SymbolType.entries.firstOrNull { it.nodeType == node.type }?.name

    /**
     * Matching is by exact, case-sensitive entry name. For example, "FUNCTION" gives FUNCTION,
     * while "function" or an unknown string gives null.
     */
    fun typeStrToSymbolType(type: String) = SymbolType.entries.firstOrNull { it.name == type }

    // Skips declarations marked private
    override fun nodeFilter(node: SyntaxNode): Boolean {
        // A node is rejected when its MODIFIER_LIST child contains a PRIVATE_MODIFIER token. With
        // no modifier list, the ?. chain yields null, and the node passes whenever
        // super.nodeFilter does.
        return super.nodeFilter(node) && node.findFirstChild(KtNodeTypes.MODIFIER_LIST)?.findFirstChild(KtTokens.PRIVATE_MODIFIER) == null
    }

    fun bindTo(typesToCollect: Set<SymbolType>): KotlinSymbolCollector<Path> = KotlinSymbolCollector(
        languageProvider,
        documentProvider,
        syntaxNodeProvider,
        symbols = typesToCollect
    )

    companion object {
        private val ignoredTypes = syntaxElementTypeSetOf(
            KtNodeTypes.PACKAGE_DIRECTIVE,
            KtNodeTypes.IMPORT_LIST,
            KtNodeTypes.BLOCK
        )
    }
}
