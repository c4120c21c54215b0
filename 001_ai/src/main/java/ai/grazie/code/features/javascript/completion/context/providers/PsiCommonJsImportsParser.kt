/*
 * Recognises top-level CommonJS statements such as `const x = require('m')` or a bare
 * `require('m')` and turns them into imported-name records. parse checks the node kind and its
 * position, then splits the node into reference and call through SymbolsExtractor. It checks that
 * the call is `require` with exactly one string or template argument, reads the module string and
 * builds metadata for it. It yields one record per symbol bound by the reference, or a single
 * unnamed record when nothing is assigned.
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
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * Parses top-level CommonJS `require` imports into [ImportedQualifiedName] entries.
 */
internal class PsiCommonJsImportsParser {

    private val extractor = SymbolsExtractor()

    /**
     * @return The imported names of the parsed `require` statement,
     * or null if parsing fails.
     */
    fun parse(node: SyntaxNode): List<ImportedQualifiedName>? {
        if (!node.elementTypeIn(commonJsImportNodeTypes) || !isTopLevel(node)) return null

        val (reference, call) = extractor.extractAssignmentComponents(node) ?: return null
        if (!isRequireFunctionCall(call)) return null

        // Only the first literal or template argument is taken; isRequireFunctionCall has already
        // required exactly one such argument.
        val argument = call.findFirstChild(JSElementTypes.ARGUMENT_LIST)
            ?.findFirstChild { it.elementTypeIn(supportedRequireArgumentTypes) } ?: return null
        val module = extractModule(argument) ?: return null
        val metadata = MetadataExtractor().extract(module)
        // An empty short name ends parsing with null instead of producing a record.
        val moduleShortName = extractSource(metadata.resource).ifEmpty { return null }
        val wholeStatement = extractImportContent(node)

        return if (reference != null) {
            // If symbols cannot be extracted from the reference, the whole statement yields null.
            extractor.extractImportedSymbolsFromReference(reference)?.map {
                ImportedQualifiedName(moduleShortName, it.name, it.alias, wholeStatement, metadata)
            }
        } else {
            listOf(ImportedQualifiedName(moduleShortName, null, null, wholeStatement, metadata))
        }
    }

    private fun extractModule(node: SyntaxNode): String? {
        if (!node.elementTypeIn(supportedRequireArgumentTypes)) return null
        // A plain literal gives its inner string token. A template is accepted only without
        // insertions, so require(`./a`) passes and require(`./${x}`) does not.
        val stringNode = if (node.type == JSElementTypes.LITERAL_EXPRESSION) {
            node.findFirstChild(JSTokenTypes.STRING_LITERAL)
        } else if (!containsTemplateInsertions(node)) {
            node
        } else {
            return null
        }

        return stringNode?.let { removeQuotes(it.getTextAsStr()) }
    }

    private fun isRequireFunctionCall(node: SyntaxNode): Boolean {
        if (node.type != JSElementTypes.CALL_EXPRESSION) return false
        val reference = node.findFirstChild(JSElementTypes.REFERENCE_EXPRESSION) ?: return false
        val arguments = node.findFirstChild(JSElementTypes.ARGUMENT_LIST) ?: return false
        // Only literal and template arguments are counted, so `require('a', 'b')` fails the check.
        val argumentCount = arguments.children().count { it.elementTypeIn(supportedRequireArgumentTypes) }
        return reference.getTextAsStr() == COMMON_JS_REQUIRE_FUNCTION_NAME && argumentCount == 1
    }

    private fun containsTemplateInsertions(node: SyntaxNode): Boolean =
        node.findFirstChild(JSTokenTypes.DOLLAR) != null || node.findFirstChild(JSElementTypes.REFERENCE_EXPRESSION) != null

    companion object {
        val commonJsImportNodeTypes = TokenSet.create(
            JSElementTypes.VAR_STATEMENT, JSElementTypes.EXPRESSION_STATEMENT
        )
        private const val COMMON_JS_REQUIRE_FUNCTION_NAME = "require"
        private val supportedRequireArgumentTypes = TokenSet.create(
            JSElementTypes.LITERAL_EXPRESSION, JSElementTypes.STRING_TEMPLATE_EXPRESSION
        )
    }
}
