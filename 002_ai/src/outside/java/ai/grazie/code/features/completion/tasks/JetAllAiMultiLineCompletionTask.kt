/*
 * Builds request parameters for the multi-line completion task. It first finds the workspace root
 * of the given file, then has the document provider assemble parameters from the file, the offset
 * and the collected context flow. The provider receives this task's schema keys for prefix,
 * suffix, file path and context. When no root is found, no parameters are produced.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetAllCompleteTask
import ai.solromex.rag.base.files.FileSystemProvider

import kotlinx.coroutines.flow.Flow

internal class JetAllAiMultiLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * Fixed identifier: the multi-line task name tagged with the default tag.
     */
    override val taskID: TaskID = CodeMultiLineJetAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(path: Path, offset: Int, context: Flow<CollectedContext<Path>>): TaskParameters? {
        // A missing root returns null at once, so callers must treat a null result as no request.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null
        // The trailing lambda turns a path into its form relative to the root found above, using
        // the read-only file system.
        return documentProvider.prepareCompleteJetParams(
            path, offset, context,
            CodeMultiLineJetAllCompleteTask.Schema.prefix, CodeMultiLineJetAllCompleteTask.Schema.suffix,
            CodeMultiLineJetAllCompleteTask.Schema.filepath, CodeMultiLineJetAllCompleteTask.Schema.context,
        ) { fs.relativize(root, it) }
    }
}
