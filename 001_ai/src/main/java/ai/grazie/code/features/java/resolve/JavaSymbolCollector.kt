/*
 * Selects non-private Java class, method and field declarations for the shared symbol collector,
 * and marks package statements, imports and code blocks as ignored. The constructor's symbol kinds
 * become a syntax element type set once per instance. bindTo builds a new collector over the same
 * providers with a different set. nodeToTypeStr and typeStrToSymbolType map between node types and
 * enum names, so a symbol kind can round-trip through a string.
 */
package ai.grazie.code.features.java.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

public class JavaSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet(),
) : CommonSymbolCollector<Path>(languageProvider, documentProvider, syntaxNodeProvider) {
    override val language: Language = Language.Java

    /**
     * With an empty symbols set this set is empty, and matches then rejects every node.
     */
    private val matchedTypes =
        syntaxElementTypeSetOf(*symbols.map { it.nodeType }.toTypedArray())

    override fun isIgnored(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    /**
     * The base filter runs first. A node is then dropped only when its first MODIFIER_LIST child
     * contains a PRIVATE_KEYWORD token. A node with no modifier list passes.
     */
    override fun nodeFilter(node: SyntaxNode): Boolean {
        if (!super.nodeFilter(node)) return false

        return node.findFirstChild(JavaSyntaxElementType.MODIFIER_LIST)
            ?.findFirstChild(JavaSyntaxTokenType.PRIVATE_KEYWORD) == null
    }

    override fun isIdentifier(node: SyntaxNode): Boolean =
        node.type == JavaSyntaxTokenType.IDENTIFIER

    /**
     * This searches all entries, not just the bound set. For example, a METHOD node yields
     * "METHOD", while any other node type yields null.
     */
    override fun nodeToTypeStr(node: SyntaxNode): String? =
        SymbolType.entries.find { it.nodeType == node.type }?.name

    /**
     * The match is exact and case-sensitive, so "METHOD" gives METHOD and "method" gives null.
     */
    public fun typeStrToSymbolType(type: String): SymbolType? = SymbolType.entries.find { it.name == type }

    /**
     * This instance keeps its own set; only the returned collector uses typesToCollect.
     */
    public fun bindTo(typesToCollect: Set<SymbolType>): JavaSymbolCollector<Path> =
        JavaSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)

    /**
     * Each entry's name is the string that nodeToTypeStr emits and that typeStrToSymbolType reads
     * back.
     */
    public enum class SymbolType(public val nodeType: SyntaxElementType) {
        CLASS(JavaSyntaxElementType.CLASS),
        METHOD(JavaSyntaxElementType.METHOD),
        FIELD(JavaSyntaxElementType.FIELD),
    }

    public companion object {
        private val ignoredTypes = syntaxElementTypeSetOf(
            JavaSyntaxElementType.PACKAGE_STATEMENT,
            JavaSyntaxElementType.IMPORT_LIST,
            JavaSyntaxElementType.CODE_BLOCK,
        )
    }
}
