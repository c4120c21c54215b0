/*
 * Builds request parameters for the multi-line completion task so that the completion service can
 * be called. prepareParams first resolves the workspace root for the target file. It then hands
 * the document, offset and context flow to prepareCompleteJetParams, along with the prefix,
 * suffix, filepath and context descriptors from the schema. Any file path the helper needs is
 * relativized through fs against that root.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineAllCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

public class JetAllAiOneLineCompletionTask<Path, Document>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    override val supportedLanguages: LanguageSet,
) : AiCompletionTask<Path> {
    /**
     * The task ID comes from the schema name tagged with Default.tag and does not change after
     * construction.
     */
    override val taskID: TaskID = CodeOneLineAllCompleteTask.name.tag(Default.tag)

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>
    ): TaskParameters? {
        // A null root ends the preparation early with null, since relative paths cannot be formed.
        val root = workspaceProvider.findWorkspaceRoot(path)
            ?: return null

        // Each path the helper converts is relativized against the root captured above.
        return prepareCompleteJetParams<Path, Document>(
            documentProvider = documentProvider,
            path = path,
            offset = offset,
            context = context,
            prefixDescriptor = CodeOneLineAllCompleteTask.Schema.prefix,
            suffixDescriptor = CodeOneLineAllCompleteTask.Schema.suffix,
            filepathDescriptor = CodeOneLineAllCompleteTask.Schema.filepath,
            contextDescriptor = CodeOneLineAllCompleteTask.Schema.context,
            toRelativeFilePath = { fs.relativize(root, it) },
        )
    }
}
