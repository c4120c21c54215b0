/*
 * Collects declarations from a source file as symbol definitions, each holding the name text and
 * its start offset. Subclasses supply the language, the parser and three node tests.
 * collectSymbols takes the syntax tree from the shared cache or parses the file, walks it with
 * nodeFilter and records the first identifier child of each matching node.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.SymbolCollector
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.cancellationProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.grazie.code.insight.psi.visitDescendants

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild

import java.nio.file.Path

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.job
import kotlinx.coroutines.withContext

import kotlin.coroutines.coroutineContext

/**
 * The cache is only read here: a miss parses the file again on every call, and the new tree is not
 * stored.
 */
abstract class CachingCommonSymbolCollector(
    private val fileToAstCache: Map<Path, SyntaxNode>,
) : SymbolCollector<Path> {
    abstract val language: Language
    abstract val parser: Parser

    abstract fun isIdentifier(node: SyntaxNode): Boolean
    abstract fun nodeFilter(node: SyntaxNode): Boolean
    abstract fun matches(node: SyntaxNode): Boolean

    override suspend fun isApplicable(path: Path) = JVMLanguageProvider.language(path) == language

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        // The file text is read even when the tree comes from the cache.
        val text = withContext(Dispatchers.IO) { path.toFile().readText() }
        val result = mutableListOf<SymbolDefinition>()
        // Reuse a cached syntax tree when available, otherwise parse the file text
        val ast = fileToAstCache[path]
            ?: parser.parse(text, coroutineContext.job.cancellationProvider())
        ast.visitDescendants(
            filtering = this::nodeFilter,
            visit = { node ->
                if (matches(node)) {
                    // A matching node with no identifier child adds nothing to the result.
                    val identifierNode = node.findFirstChild(this::isIdentifier)
                    // startOffset is narrowed to Int for the definition.
                    identifierNode?.run { result.add(SymbolDefinition(getTextAsStr(), startOffset.toInt())) }
                }
            },
        )
        return result
    }
}
