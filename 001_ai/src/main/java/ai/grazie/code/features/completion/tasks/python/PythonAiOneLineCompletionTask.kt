/*
 * Builds the request parameters for the one-line Python completion task. prepareParams resolves
 * the file's workspace root, or returns null when there is none. It then delegates to
 * prepareCompleteJetParams with the document provider, offset, context flow and
 * CodeOneLinePythonJetCompleteTask's schema keys, supplying a root-relative path converter. It
 * differs from the multi-line task only in the task ID and schema it uses, and shares the same
 * Python language set.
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
import ai.grazie.model.task.library.v2.code.completion.CodeOneLinePythonJetCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

internal class PythonAiOneLineCompletionTask<Path : Any, Document : Any>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>
) : AiCompletionTask<Path> {
    override val taskID: TaskID = CodeOneLinePythonJetCompleteTask.name.tag(Default.tag)

    override val supportedLanguages: LanguageSet = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // Without a workspace root, relative paths cannot be formed, so the task declines by
        // returning null.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        // These schema keys differ from the multi-line variant, so parameters are keyed for the
        // one-line task.
        return prepareCompleteJetParams(
            documentProvider,
            path,
            offset,
            context,
            CodeOneLinePythonJetCompleteTask.Schema.prefix,
            CodeOneLinePythonJetCompleteTask.Schema.suffix,
            CodeOneLinePythonJetCompleteTask.Schema.filepath,
            CodeOneLinePythonJetCompleteTask.Schema.context,
        ) {
            // Relativizes against the captured root.
            fs.relativize(root, it)
        }
    }

    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.python
    }
}
