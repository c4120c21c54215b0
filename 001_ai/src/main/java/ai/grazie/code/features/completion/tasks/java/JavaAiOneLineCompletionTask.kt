/*
 * Builds completion request parameters for Java files by finding the file's workspace root and
 * passing the path, caret offset and collected context to prepareCompleteJetParams with the schema
 * fields of the Kotlin one-line task. Unlike the HTML and JavaScript wrappers, it does not
 * delegate to JetAllAiOneLineCompletionTask. File paths reach the request through fs.relativize
 * against that root, so a missing root ends the call early with null.
 */
package ai.grazie.code.features.completion.tasks.java

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.prepareCompleteJetParams
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.library.v2.Default
import ai.grazie.model.task.library.v2.code.completion.CodeOneLineKotlinCompleteTask
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

/**
 * Uses the Kotlin one-line completion task for Java files.
 */
class JavaAiOneLineCompletionTask<Path : Any, Document : Any>(
    private val documentProvider: DocumentProvider<Path, Document>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> {
    /**
     * Fixed at construction as the Kotlin one-line task's name tagged with the default tag.
     */
    override val taskID: TaskID = CodeOneLineKotlinCompleteTask.name.tag(Default.tag)

    override val supportedLanguages: LanguageSet

    /**
     * The Companion qualifier is required, since the bare name would refer to this
     * still-unassigned property.
     */
    init {
        supportedLanguages = Companion.supportedLanguages
    }

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? {
        // Without a root there is nothing to relativize paths against, so null is returned before
        // the document or context is touched.
        val root = workspaceProvider.findWorkspaceRoot(path) ?: return null

        // Each descriptor names the schema field of the Kotlin task that receives the prefix,
        // suffix, file path and context; the lambda closes over root, so every path it converts is
        // made relative to the edited file's workspace root.
        return prepareCompleteJetParams(
            documentProvider = documentProvider,
            path = path,
            offset = offset,
            context = context,
            prefixDescriptor = CodeOneLineKotlinCompleteTask.Schema.prefix,
            suffixDescriptor = CodeOneLineKotlinCompleteTask.Schema.suffix,
            filepathDescriptor = CodeOneLineKotlinCompleteTask.Schema.filepath,
            contextDescriptor = CodeOneLineKotlinCompleteTask.Schema.context,
            toRelativeFilePath = { fs.relativize(root, it) },
        )
    }

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.Java
    }
}
