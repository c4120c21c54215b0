/*
 * Configures the shared caching symbol collector for Kotlin with one stored parser, an
 * IDENTIFIER-token test, a set of matched declaration types and a node filter. The filter rejects
 * package directives, import lists, blocks and any node that carries a private modifier.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.elementTypeIn
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import java.nio.file.Path

class CachingKotlinSymbolCollector(
    fileToAstCache: Map<Path, SyntaxNode>,
) : CachingCommonSymbolCollector(fileToAstCache) {
    override val language: Language = Language.Kotlin

    override val parser: Parser = KotlinParser()

    companion object {
        private val ignoredTypes = syntaxElementTypeSetOf(
            KtNodeTypes.PACKAGE_DIRECTIVE,
            KtNodeTypes.IMPORT_LIST,
            KtNodeTypes.BLOCK,
        )

        // Secondary constructors count here while value parameters do not, the reverse of the
        // Kotlin resolve provider's match set.
        private val matchedTypes = syntaxElementTypeSetOf(
            KtNodeTypes.CLASS,
            KtNodeTypes.OBJECT_DECLARATION,
            KtNodeTypes.FUN,
            KtNodeTypes.SECONDARY_CONSTRUCTOR,
            KtNodeTypes.PROPERTY,
        )
    }

    override fun isIdentifier(node: SyntaxNode): Boolean {
        return node.type == KtTokens.IDENTIFIER
    }

    override fun matches(node: SyntaxNode): Boolean {
        return node.elementTypeIn(matchedTypes)
    }

    override fun nodeFilter(node: SyntaxNode): Boolean {
        // Ignored types are rejected first. For private fun helper(), the MODIFIER_LIST child
        // holds PRIVATE_MODIFIER, so the check returns false; a node with no modifier list gets
        // null from the first lookup and passes.
        if (node.elementTypeIn(ignoredTypes)) return false
        // Private declarations are skipped
        if (node.findFirstChild(KtNodeTypes.MODIFIER_LIST)?.findFirstChild(KtTokens.PRIVATE_MODIFIER) != null) return false
        return true
    }
}
