package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.completion.context.ContextType
import ai.grazie.code.features.common.completion.context.extractor.FromPathContextExtractor
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.hcl.completion.providers.HclVariablesProvider
import ai.grazie.code.features.hcl.completion.providers.RegexHclVariablesProvider
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.toList

/**
 * Turns each context path into at most one context holding all variable and locals blocks of that
 * file.
 */
class HclVariablesAndLocalsExtractor<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val variablesProvider: HclVariablesProvider<Path> = RegexHclVariablesProvider(documentProvider),
) : FromPathContextExtractor<Path> {
  override suspend fun FlowCollector<CollectedContext<Path>>.emitContextsFromPath(path: ContextPath<Path>) {
    // Nothing is emitted when the file yields no blocks.
    toCollectedContext(variablesProvider.collectVariableAndLocalsBlocks(path.path), path)?.let { emit(it) }
  }

  private suspend fun toCollectedContext(
    blocks: Flow<String>,
    path: ContextPath<Path>,
  ): CollectedContext<Path>? {
    // Collects the whole flow before building, so one file's blocks become a single context. For
    // example, three blocks become one content string with two newline separators. An empty list
    // gives null instead of an empty context.
    return blocks.toList().takeIf { it.isNotEmpty() }?.let {
      CollectedContext(
        path = path.path,
        content = it.joinToString(separator = "\n"),
        origin = path.origin,
        type = contextType,
      ).apply {
        // Stores the joined text under CodeSnippetKey as well, so the snippet equals the full
        // content.
        put(CodeSnippetKey, content)
      }
    }
  }

  companion object {
    val contextType = ContextType("hcl-variables-and-locals", "VariablesAndLocals")
  }
}
