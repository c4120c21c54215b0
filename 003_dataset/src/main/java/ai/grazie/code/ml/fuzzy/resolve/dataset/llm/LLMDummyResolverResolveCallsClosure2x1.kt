/*
 * Resolves the candidate definitions for one usage with a dummy resolver, filters them, and emits
 * one LLM data point with trimmed code snippets around the usage and each definition. The class
 * itself is the suspending block handed a FlowCollector. invoke returns without emitting whenever
 * a count check, a label check, a language lookup or a parse fails. Files are parsed on demand,
 * with the resolver's AST cache checked first.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.ml.fuzzy.resolve.dataset.IJDataPoint
import ai.grazie.code.ml.fuzzy.resolve.dataset.uniqueKey
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.getAst
import ai.grazie.code.ml.fuzzy.resolve.utils.getIdentifierAtOffset
import ai.grazie.code.ml.fuzzy.resolve.utils.getMethodDeclarationNode

import java.nio.file.Path

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList

internal class LLMDummyResolverResolveCallsClosure2x1(
    private val projectRoot: Path,
    private val usageInfo: UsageInfo,
    private val dummyResolveProvider: DummyResolveProvider<Path, Path>,
    private val resolver: LLMDummyResolver,
    private val ijUsages: Map<String, IJDataPoint>?,
) : suspend (FlowCollector<LLMFuzzyResolveDataPoint>) -> Unit {
    override suspend fun invoke(collector: FlowCollector<LLMFuzzyResolveDataPoint>) {
        // usageInfo.filePath is relative to the parent of projectRoot, the same base used to
        // relativize definition paths, so the paths in the data point are comparable.
        val usagePath = projectRoot.parent.resolve(usageInfo.filePath)
        val definitions = try {
            dummyResolveProvider.resolve(usagePath, usageInfo.offset.toLong())
                // one extra element so that exceeding maxDefinitions can be detected
                .take(resolver.maxDefinitions + 1)
                .toList()
                .also {
                    // This return leaves invoke itself, so nothing is emitted. For example, with
                    // maxDefinitions 5, take(6) yielding six items means too many candidates.
                    if (it.size < resolver.minDefinitions || it.size > resolver.maxDefinitions) return
                }
        } catch (e: Exception) {
            println("Exception occurred during resolve in $usagePath")
            println(e.stackTraceToString())
            // An empty list from a failed resolve skips the count check; it is dropped later by
            // the empty-result return.
            emptyList()
        }
        // Null when no label map is given or this usage has no entry; null means unlabeled, not
        // "no definitions".
        val ijDefinitions = ijUsages?.get(usageInfo.uniqueKey)?.definitions

        if (resolver.labeledOnly && ijDefinitions == null) return
        val usageFileText = JVMDocumentProvider.text(usagePath).toString()
        val usageFileTextLines = usageFileText.lines()
        val usageLanguage = JVMLanguageProvider.language(usagePath) ?: return
        val usageLines = resolver.extractSurroundingLines(usageFileTextLines, usageInfo.position.line, resolver.usageSnippetSize)
        // A cached AST is reused; otherwise the file is parsed, and a parse failure ends
        // processing.
        val usageAst = resolver.fileToAstCache[usagePath] ?: getAst(usageFileText, usageLanguage) ?: return
        val imports = collectImports(usageAst, usageLanguage)

        val definitionsInfo = definitions.mapNotNull { definition ->
            val text = JVMDocumentProvider.text(definition.path).toString()
            val language = JVMLanguageProvider.language(definition.path) ?: return@mapNotNull null
            val ast = resolver.fileToAstCache[definition.path] ?: getAst(text, language) ?: return@mapNotNull null
            val identifierAtPosition = getIdentifierAtOffset(ast, language, definition.offset)
            // Definitions not enclosed by a method declaration are dropped.
            val outerMostMethod = getMethodDeclarationNode(ast, language, identifierAtPosition) ?: return@mapNotNull null
            val definitionFilePath = projectRoot.parent.relativize(definition.path).toString()
            val definitionPosition = Documents.toPosition(definition.offset, text)
            // Stays null when the usage is unlabeled, which differs from false (labeled but not
            // matching). The column is compared with the labeled offset field.
            val isIJDefinition = ijDefinitions?.any {
                it.filePath == definitionFilePath &&
                        it.line == definitionPosition.line &&
                        it.offset == definitionPosition.column
            }
            val fileLines = text.lines()
            val lines = resolver.extractSurroundingLines(fileLines, definitionPosition.line, resolver.definitionSnippetSize)
            val outerMethodEndLine = Documents.toPosition(outerMostMethod.endOffset.toInt(), text).line
            val returnLines = fileLines.withIndex().firstNotNullOfOrNull { (lineNumber, line) ->
                lineNumber.takeIf { definitionPosition.line <= lineNumber && lineNumber <= outerMethodEndLine && line.contains("return ") }
            }?.let {
                resolver.extractSurroundingLines(fileLines, it, resolver.returnSnippetSize)
            }.orEmpty()
            LLMDefinitionInfo(
                definitionFilePath = definitionFilePath,
                caretOffset = definition.offset,
                definitionLine = definitionPosition.line,
                definitionColumn = definitionPosition.column,
                definitionLanguage = language.name,
                isIJDefinition = isIJDefinition,
                definitionLines = lines.map { it.trim() },
                definitionReturnLines = returnLines.map { it.trim() },
            )
        }
        if (definitionsInfo.isEmpty()) return
        // In labeled-only mode, at least one definition must match a labeled one.
        if (resolver.labeledOnly && definitionsInfo.none { it.isIJDefinition == true }) return

        collector.emit(LLMFuzzyResolveDataPoint(
            usageFilePath = usageInfo.filePath,
            usageOffset = usageInfo.offset,
            usageLine = usageInfo.position.line,
            usageColumn = usageInfo.position.column,
            usageLanguage = usageInfo.language,
            usageName = usageInfo.name,
            usageLines = usageLines.map { it.trim() },
            imports = imports.map { it.trim() },
            definitions = definitionsInfo,
        ))
    }
}
