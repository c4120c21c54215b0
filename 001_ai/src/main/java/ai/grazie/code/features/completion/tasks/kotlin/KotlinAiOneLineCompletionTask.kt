/*
 * Builds the request parameters for a single-line Kotlin completion task and differs from the
 * multi-line task only in the task name and schema it uses. prepareParams finds the file's
 * workspace root and forwards the document provider, path, caret offset and context to
 * prepareCompleteJetParams, with this schema's keys and a lambda that relativizes paths against
 * that root.
 */
package ai.grazie.code.features.completion.tasks.kotlin

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

internal class KotlinAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> {
    companion object {
        val supportedLanguages = LanguageSet.Completion.Jet.kotlin
    }

    /**
     * The task name is tagged with the library's Default tag to form the ID.
     */
    override val taskID = CodeOneLineKotlinCompleteTask.name.tag(Default.tag)
    override val supportedLanguages = Companion.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? {
        // Without a workspace root there is nothing to relativize paths against, so null is
        // returned instead of parameters.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        return prepareCompleteJetParams(
            documentProvider,
            path,
            offset,
            context,
            CodeOneLineKotlinCompleteTask.Schema.prefix,
            CodeOneLineKotlinCompleteTask.Schema.suffix,
            CodeOneLineKotlinCompleteTask.Schema.filepath,
            CodeOneLineKotlinCompleteTask.Schema.context,
            toRelativeFilePath = { fs.relativize(root, it) }
        )
    }
}
