/*
 * Builds request parameters for the one-line completion task so that the completion service can be
 * called. prepareParams first looks up the workspace root of the file being completed. It then
 * passes the document provider, cursor offset and collected-context flow to
 * prepareCompleteJetParams, along with the prefix, suffix, filepath and context field descriptors
 * of the task schema. Paths are relativized against that root through fs.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeMultiLineJetAllCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

public class JetAllAiMultiLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * The identifier is the schema's name tagged with the Default tag, computed once per instance.
     */
    override val taskID: TaskID = CodeMultiLineJetAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // A file outside any workspace has no root to relativize against, so no parameters are
        // produced and the caller gets null.
        val root = workspaceProvider.findWorkspaceRoot(path)
            ?: return null

        // The lambda captures root, so any path the helper converts through toRelativeFilePath is
        // made relative to this same workspace root.
        return prepareCompleteJetParams<Path, Document>(
            documentProvider = documentProvider,
            path = path,
            offset = offset,
            context = context,
            prefixDescriptor = CodeMultiLineJetAllCompleteTask.Schema.prefix,
            suffixDescriptor = CodeMultiLineJetAllCompleteTask.Schema.suffix,
            filepathDescriptor = CodeMultiLineJetAllCompleteTask.Schema.filepath,
            contextDescriptor = CodeMultiLineJetAllCompleteTask.Schema.context,
            toRelativeFilePath = { fs.relativize(root, it) },
        )
    }
}
