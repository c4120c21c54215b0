/*
 * Builds the request parameters for the multi-line Python completion task. prepareParams first
 * finds the workspace root of the file. It then hands the document provider, caret offset and
 * collected-context flow to the shared prepareCompleteJetParams helper, together with this task's
 * schema keys and a lambda that makes paths relative to that root. supportedLanguages reuses the
 * companion value, so instances report the same language set as the class.
 */
package ai.grazie.code.features.completion.tasks.python

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetPythonCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

internal class PythonAiMultiLineCompletionTask<Path : Any, Document : Any>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : AiCompletionTask<Path> {
    override val taskID: TaskID = CodeMultiLineJetPythonCompleteTask.name.tag(Default.tag)

    override val supportedLanguages: LanguageSet = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // A file outside any workspace yields null, so no parameters are built; the root is also
        // captured by the relativize lambda below.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        // Passing CodeMultiLineJetPythonCompleteTask's own schema keys makes the helper fill
        // parameters that match this task ID.
        return prepareCompleteJetParams(
            documentProvider,
            path,
            offset,
            context,
            CodeMultiLineJetPythonCompleteTask.Schema.prefix,
            CodeMultiLineJetPythonCompleteTask.Schema.suffix,
            CodeMultiLineJetPythonCompleteTask.Schema.filepath,
            CodeMultiLineJetPythonCompleteTask.Schema.context,
        ) {
            // Paths given to this lambda are turned into paths relative to the workspace root
            // found above.
            fs.relativize(root, it)
        }
    }

    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.python
    }
}
