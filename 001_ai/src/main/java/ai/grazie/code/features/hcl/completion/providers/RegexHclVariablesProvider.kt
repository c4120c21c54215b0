/*
 * Pulls top-level `locals` and `variable` blocks out of an HCL document by line-prefix matching
 * rather than parsing, streaming each block's raw text as one string through a cold flow.
 */
package ai.grazie.code.features.hcl.completion.providers

import ai.grazie.code.files.model.charsByPath
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.flow

public class RegexHclVariablesProvider<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
) : HclVariablesProvider<Path> {

  override suspend fun collectVariableAndLocalsBlocks(file: Path): Flow<String> {
    // A path with no document text yields an empty flow instead of an error.
    val documentText = documentProvider.charsByPath(file) ?: return emptyFlow()
    return flow {
      // Gathers lines from a top-level `locals`/`variable` header up to a closing brace at line start.
      var collecting = false
      val current = StringBuilder()

      documentText.lineSequence().forEach { line ->
        if (line.startsWith("locals") || line.startsWith("variable")) {
          collecting = true
        }

        if (collecting) {
          current.append(line).append('\n')
        }

        // The brace line is appended before emitting, so each string ends with `}` and a newline.
        if (line.startsWith("}")) {
          collecting = false
          if (current.isNotBlank()) {
            emit(current.toString())
            current.clear()
          }
        }
      }
    }
  }

}
