/*
 * Builds a cold flow that parses one file on the Default dispatcher and emits the file paired with
 * its syntax tree; it emits nothing if the shared flag is true, the language is unknown, or getAst
 * returns null.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.ml.fuzzy.resolve.utils.getAst
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

internal class MainParseAllFilesParsingTimeClosure1x1x4(private val isCancelled: AtomicReference<Boolean?>) :
  suspend (File) -> Flow<Pair<File, SyntaxNode>> {
  override suspend fun invoke(file: File) = flow {
    // The flag is read once, when the flow is collected, so a file already past this check is
    // still parsed after cancellation.
    if (isCancelled.get() == true) return@flow
    val path = file.toPath()
    val language = JVMLanguageProvider.language(path) ?: return@flow
    val text = JVMDocumentProvider.text(path).toString()
    getAst(text, language)?.let { ast ->
      emit(file to ast)
    }
  }.flowOn(Dispatchers.Default)
}
