/*
 * Turns one top-level ES module import statement into ImportedQualifiedName records, each holding
 * the module path segments, an imported name and alias, the trimmed statement text and metadata.
 * parse is the single entry point. It sends declarations to the static path and expression or
 * variable statements containing an import call to the dynamic path. Both paths strip quotes from
 * the specifier, build metadata, turn it into a source with extractSource and give up with null
 * when that source is empty. An import that binds no names becomes one record with a null name.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * Parser for extracting import information from ES Module syntax.
 *
 * This parser handles both static and dynamic imports in ES modules:
 * - Static imports: `import { foo } from "bar"`, `import * as ns from "bar"`, `import defaultExport from "bar"`
 * - Dynamic imports: `import("module")`, `const x = await import("module")`
 * - Side effect imports: `import "module"` (no symbols imported)
 * - Handles import attributes with `with` clauses
 */
internal class PsiEsModuleImportsParser {

    /**
     * One SymbolsExtractor instance is shared by every dynamic-import parse. A new
     * MetadataExtractor is created for each statement instead.
     */
    private val extractor = SymbolsExtractor()

    /**
     * Returns null for anything that is not an import or whose parent is not the file node, so
     * imports nested in functions or blocks are ignored. The dynamic check runs first, so a
     * statement that contains an import call never reaches the static branch.
     */
    fun parse(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!isImport(node) || !isTopLevel(node)) return null
        return if (isDynamicImport(node)) extractDynamicImports(node) else if (node.type == JSElementTypes.IMPORT_DECLARATION) extractStaticImports(node) else null
    }

    /**
     * The specifier literal is looked up under the from clause when there is one. Otherwise it is
     * looked up directly under the declaration, which covers `import "module"`.
     */
    private fun extractStaticImports(node: SyntaxNode): List<ImportedQualifiedName>? {
        val fromClause = node.findFirstChild(JSElementTypes.FROM_CLAUSE)
        val importStringNode = (fromClause ?: node).findFirstChild(JSTokenTypes.STRING_LITERAL)
        val importString = importStringNode?.getTextAsStr()?.let(::removeQuotes) ?: return null

        val metadata = MetadataExtractor().extractFromWithClause(
            node.findFirstChild(JSElementTypes.WITH_CLAUSE),
            importString
        )

        // An empty segment list means nothing usable was imported, for example a specifier of ""
        // or "/", so the whole statement yields null rather than a record with no source.
        val source = extractSource(metadata.resource).ifEmpty { return null }

        val content = extractImportContent(node)

        // With a from clause, one record is produced per bound name, default bindings first and
        // named ones after. If nothing could be read from the bindings the result is an empty
        // list, not null.
        return if (fromClause != null) {
            val defaultImportsNode = node.children().filter { it.type == JSElementTypes.IMPORTED_BINDING }
            val defaultSymbols = extractDefaultSymbols(defaultImportsNode)
            val namedSymbolsNode = node.findFirstChild(JSElementTypes.NAMED_IMPORTS)
            val namedSymbols = extractNamedSymbols(namedSymbolsNode)
            (defaultSymbols + namedSymbols).map {
                ImportedQualifiedName(source, it.name, it.alias, content, metadata)
            }
        } else {
            listOf(ImportedQualifiedName(source, null, content = content, metadata = metadata))
        }
    }

    /**
     * Only string literal specifiers are read, and a missing reference or call ends the parse with
     * null.
     */
    private fun extractDynamicImports(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!isDynamicImport(node)) return null
        val (reference, call) = extractor.extractAssignmentComponents(node) ?: return null
        // The call may itself be the import call, or, for `await import("m")`, a node whose direct
        // child is the import call; deeper nesting is not searched.
        val importCall = (if (call.type == JSElementTypes.IMPORT_CALL) call else call.findFirstChild(JSElementTypes.IMPORT_CALL)) ?: return null
        val importStringNode = importCall.findFirstChild(JSElementTypes.LITERAL_EXPRESSION)?.findFirstChild(JSTokenTypes.STRING_LITERAL)
        val importString = importStringNode?.getTextAsStr()?.let(::removeQuotes) ?: return null

        val metadata = MetadataExtractor().extractFromImportCall(importCall, importString)
        val source = extractSource(metadata.resource).ifEmpty { return null }

        val content = extractImportContent(node)

        // When the import result is bound to a reference, the names come from
        // extractImportedSymbolsFromReference. If that returns null, the whole result is null.
        return if (reference != null) {
            extractor.extractImportedSymbolsFromReference(reference)?.map {
                ImportedQualifiedName(source, it.name, it.alias, content, metadata)
            }
        } else {
            listOf(ImportedQualifiedName(source, null, content = content, metadata = metadata))
        }
    }

    private fun extractNamedSymbols(namedSymbols: SyntaxNode?): List<ImportedSymbol> =
        if (namedSymbols == null) emptyList()
        else buildList {
            val symbols = namedSymbols.children().filter { it.type == JSElementTypes.IMPORT_SPECIFIER }
            // String literals and `default` are accepted as the exported name, so `{ default as
            // foo }` yields ("default", "foo"). Specifiers with none of these tokens are skipped.
            val exportedIdentifierTypes = TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.STRING_LITERAL, JSTokenTypes.DEFAULT_KEYWORD)

            symbols.forEach {
                val identifier = it.findFirstChild { node -> node.elementTypeIn(exportedIdentifierTypes) } ?: return@forEach
                val alias = it.findFirstChild(JSElementTypes.IMPORT_SPECIFIER_ALIAS)
                    ?.findFirstChild(JSTokenTypes.IDENTIFIER)
                this.add(ImportedSymbol(identifier.getTextAsStr(), alias?.getTextAsStr()))
            }
        }

    private fun extractDefaultSymbols(defaultSymbols: Sequence<SyntaxNode>): List<ImportedSymbol> = buildList {
        defaultSymbols.forEach { symbol ->
            val identifier = symbol.findFirstChild(JSTokenTypes.IDENTIFIER) ?: return@forEach
            // A binding with both `*` and `as` is a namespace import, so `import * as ns from "x"`
            // yields ("*", "ns"). A plain default import yields (name, null).
            val prefix = if (symbol.isNamespaceImport()) {
                ImportedSymbol("*", identifier.getTextAsStr())
            } else {
                ImportedSymbol(identifier.getTextAsStr(), null)
            }
            this.add(prefix)
        }
    }

    private fun SyntaxNode.isNamespaceImport() = this.children().any { it.type == JSTokenTypes.MULT } && this.children().any { it.type == JSTokenTypes.AS_KEYWORD }

    companion object {
        /**
         * The provider merges these types with the CommonJS types to decide which nodes it visits.
         */
        val esModuleImportNodeTypes: TokenSet = TokenSet.create(JSElementTypes.IMPORT_CALL, JSElementTypes.IMPORT_DECLARATION)

        fun isImport(node: SyntaxNode): Boolean {
            return node.type == JSElementTypes.IMPORT_DECLARATION || isDynamicImport(node)
        }

        /**
         * Only expression and variable statements count, and the import call may sit anywhere
         * beneath them. For example, `const m = await import("m")` matches, but a bare IMPORT_CALL
         * node does not.
         */
        private fun isDynamicImport(node: SyntaxNode): Boolean {
            val nodeTypes = TokenSet.create(JSElementTypes.EXPRESSION_STATEMENT, JSElementTypes.VAR_STATEMENT)

            return node.elementTypeIn(nodeTypes) && node.descendants().any { it.type == JSElementTypes.IMPORT_CALL }
        }
    }
}
