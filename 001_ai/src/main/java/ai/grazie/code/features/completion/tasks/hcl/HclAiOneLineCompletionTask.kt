/*
 * Builds parameters for the HCL one-line completion task itself instead of delegating. It finds
 * the file's workspace root and then passes the document, the offset and the collected context to
 * prepareCompleteJetParams along with the four HCL schema keys. Paths are sent relative to that
 * root, and no parameters are produced without a root.
 */
package ai.grazie.code.features.completion.tasks.hcl

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineHclCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

class HclAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> {
    override val taskID: TaskID = CodeOneLineHclCompleteTask.name.tag(Default.tag)
    override val supportedLanguages: LanguageSet = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // Returning null here skips files that are outside any workspace, before
        // prepareCompleteJetParams runs.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        val prefix = CodeOneLineHclCompleteTask.Schema.prefix
        val suffix = CodeOneLineHclCompleteTask.Schema.suffix
        val filepath = CodeOneLineHclCompleteTask.Schema.filepath
        val optContext = CodeOneLineHclCompleteTask.Schema.context

        return prepareCompleteJetParams(
            documentProvider, path, offset, context,
            prefix, suffix, filepath, optContext
        ) {
            // Turns each path into one relative to the workspace root found above.
            fs.relativize(root, it)
        }
    }

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.HCL
    }
}
