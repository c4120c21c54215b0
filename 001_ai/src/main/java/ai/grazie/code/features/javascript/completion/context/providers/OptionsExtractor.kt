/*
 * Turns the import attributes of a JavaScript import into a nested Options map whose values are
 * either a string (Right) or another Options (Left). A with clause is read entry by entry. An
 * import call is read from its first object literal child, recursing into nested object literals.
 * For each entry, the key is the first identifier or string literal before the colon and the value
 * is taken after the colon. Entries missing either part are dropped without error.
 */
package ai.grazie.code.features.javascript.completion.context.providers

import ai.grazie.code.features.javascript.completion.context.providers.api.Either
import ai.grazie.code.features.javascript.completion.context.providers.api.Options
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

/**
 * Helper class to extract import options (`with` clause or the object literal of an import call).
 */
internal class OptionsExtractor {

    fun extractFromWithClause(node: SyntaxNode): Options? {
        // Any node other than a with clause yields null, so a caller may pass a node without
        // checking its type first.
        if (node.type != JSElementTypes.WITH_CLAUSE) return null
        val options = node.children()
            .filter { isWith(it) }
            .mapNotNull { withEntry ->
                val key = withEntry.children()
                    .takeWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(keyNodeTypes) }?.let { it.getTextAsStr() } ?: return@mapNotNull null
                // Only a string literal after the colon counts as a value; otherwise the entry is
                // dropped.
                val value = withEntry.children()
                    .dropWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.type == JSTokenTypes.STRING_LITERAL }
                    ?.let { Either.Right(removeQuotes(it.getTextAsStr())) } ?: return@mapNotNull null

                // If a key repeats, toMap keeps the value of the last entry.
                key to value
            }
            .toMap()

        // we want `with` prefix
        return Options(mapOf("with" to Either.Left(Options(options))))
    }

    fun extractFromImportCall(importCall: SyntaxNode): Options? {
        if (importCall.type != JSElementTypes.IMPORT_CALL) return null
        // Only the first object literal child of the call is read; a call with no object literal
        // has no options.
        val objectLiteralExpression = importCall.findFirstChild(JSElementTypes.OBJECT_LITERAL_EXPRESSION) ?: return null
        return extractFromObjectLiteral(objectLiteralExpression)
    }

    private fun extractFromObjectLiteral(node: SyntaxNode): Options? {
        if (!isObject(node)) return null
        // A value must be a nested object or a plain literal, so a property whose value is an
        // identifier or a call is dropped.
        val valueNodeTypes = TokenSet.create(JSElementTypes.OBJECT_LITERAL_EXPRESSION, JSElementTypes.LITERAL_EXPRESSION)
        val options = node.children()
            .filter { isProperty(it) }
            .mapNotNull { property ->
                val key = property.children()
                    .takeWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(keyNodeTypes) }?.let { it.getTextAsStr() } ?: return@mapNotNull null
                val value = property.children()
                    .dropWhile { it.type != JSTokenTypes.COLON }
                    .firstOrNull { it.elementTypeIn(valueNodeTypes) } ?: return@mapNotNull null

                if (isObject(value)) {
                    // Recursion follows the object's nesting, so `{ with: { type: 'json' } }`
                    // gives with mapped to Left of an Options holding type.
                    val nestedOptions = extractFromObjectLiteral(value) ?: return@mapNotNull null
                    key to Either.Left(nestedOptions)
                } else {
                    // Number or boolean literals are also kept as their source text after
                    // removeQuotes.
                    key to Either.Right(removeQuotes(value.getTextAsStr()))
                }
            }
            .toMap()

        return Options(options)
    }

    private fun isProperty(node: SyntaxNode): Boolean = node.type == JSElementTypes.PROPERTY

    private fun isWith(node: SyntaxNode): Boolean = node.type == JSElementTypes.WITH_ENTRY

    private fun isObject(node: SyntaxNode): Boolean = node.type == JSElementTypes.OBJECT_LITERAL_EXPRESSION

    private val keyNodeTypes = TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.STRING_LITERAL)
}
