/*
 * Builds request parameters for the one-line completion task in the same way as the multi-line
 * task, but with the one-line task's identifier and schema keys. The file's workspace root must be
 * found first. The document provider then builds parameters from the file, offset and context
 * flow, and paths are given relative to that root.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineAllCompleteTask
import ai.solromex.rag.base.files.FileSystemProvider

import kotlinx.coroutines.flow.Flow

internal class JetAllAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * Identifier built from the one-line task name and the default tag.
     */
    override val taskID: TaskID = CodeOneLineAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters? {
        // Returns null when the file has no workspace root, and the provider is never called in
        // that case.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        // Relativization uses the root found above for every path the provider passes to the
        // lambda.
        return documentProvider.prepareCompleteJetParams(
            path, offset, context,
            CodeOneLineAllCompleteTask.Schema.prefix, CodeOneLineAllCompleteTask.Schema.suffix,
            CodeOneLineAllCompleteTask.Schema.filepath, CodeOneLineAllCompleteTask.Schema.context,
        ) { fs.relativize(root, it) }
    }
}
