/*
 * Collects TypeScript declarations of chosen kinds on top of CommonSymbolCollector. The SymbolType
 * enum ties each kind to its element type. The constructor turns the chosen kinds into a TokenSet
 * used by matches, and bindTo builds a fresh collector over the same providers with another kind
 * set. nodeToTypeStr and typeStrToSymbolType convert between a node's kind and the enum name.
 */
package ai.grazie.code.features.typescript.resolve

import ai.grazie.code.features.common.resolve.CommonSymbolCollector
import ai.grazie.code.features.common.resolve.plus
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.util.Objects

public class TypescriptSymbolCollector<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    symbols: Set<SymbolType> = SymbolType.entries.toSet(),
) : CommonSymbolCollector<Path>(
    languageProvider,
    documentProvider,
    syntaxNodeProvider,
) {
    /**
     * Built once per instance. By default it holds all five kinds. An empty symbols set gives an
     * empty TokenSet, so matches is false for every node.
     */
    private val matchedTypes = TokenSet.create(*symbols.map { it.nodeType }.toTypedArray())

    /**
     * Searches all entries, not only the selected kinds, so a PROPERTY node yields "PROPERTY" even
     * when properties are not collected. Any other node type yields null.
     */
    override fun nodeToTypeStr(node: SyntaxNode): String? = SymbolType.entries.find { it.nodeType == node.type }?.name

    override fun matches(node: SyntaxNode): Boolean = node.elementTypeIn(matchedTypes)

    override fun isIgnored(node: SyntaxNode): Boolean = node.elementTypeIn(ignoredTypes)

    override fun isIdentifier(node: SyntaxNode): Boolean = node.type == JSTokenTypes.IDENTIFIER

    override val language: Language = Language.typeScript

    /**
     * Exact, case-sensitive name match: "FIELD" gives FIELD, "field" gives null.
     */
    public fun typeStrToSymbolType(type: String): SymbolType? = SymbolType.entries.find { it.name == type }

    /**
     * Returns a new collector; this instance and its matchedTypes stay unchanged.
     */
    public fun bindTo(typesToCollect: Set<SymbolType>): TypescriptSymbolCollector<Path> =
        TypescriptSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider, typesToCollect)

    /**
     * For the stub element types, Objects.requireNonNull makes enum initialization throw
     * NullPointerException with the given message if either is null.
     */
    public enum class SymbolType(public val nodeType: IElementType) {
        CLASS(JSElementTypes.TYPESCRIPT_CLASS),
        FUNCTION(JSElementTypes.TYPESCRIPT_FUNCTION),
        PARAMETER(Objects.requireNonNull(TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER, "TYPESCRIPT_PARAMETER must not be null")),
        PROPERTY(JSElementTypes.PROPERTY),
        FIELD(Objects.requireNonNull(TypeScriptStubElementTypes.TYPESCRIPT_FIELD, "TYPESCRIPT_FIELD must not be null")),
    }

    public companion object {
        /**
         * Block statements, package statements and import statements are passed to isIgnored.
         */
        private val ignoredTypes: TokenSet = JSExtendedLanguagesTokenSetProvider.BLOCK_STATEMENTS + setOf(
            JSElementTypes.PACKAGE_STATEMENT,
            JSElementTypes.IMPORT_STATEMENT,
        )
    }
}
