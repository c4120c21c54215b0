/*
 * Forwards a path downstream only when the language that the PythonImportsPathCollector's
 * languageProvider reports for it is in the Jet completion Python language set; other paths are
 * dropped without notice.
 */
package ai.grazie.code.features.python.completion.context.path

import ai.grazie.code.files.model.LanguageSet
import kotlinx.coroutines.flow.FlowCollector

internal class LanguageFilterCollector<Path>(
  private val downstream: FlowCollector<Path>,
  private val collector: PythonImportsPathCollector<Path>
) : FlowCollector<Path> {
  override suspend fun emit(value: Path) {
    if (LanguageSet.Completion.Jet.python.contains(collector.languageProvider.language(value))) {
      downstream.emit(value)
    }
  }
}
