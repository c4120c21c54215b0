/*
 * Adapts the shared one-line completion task to HTML files by building a
 * JetAllAiOneLineCompletionTask with the HTML language set and forwarding every member to it. The
 * task id, the language set and the prepared parameters all come from the delegate unchanged, so
 * any null from prepareParams is the delegate's own result.
 */
package ai.grazie.code.features.completion.tasks.html

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.completion.tasks.AiCompletionTask
import ai.grazie.code.features.completion.tasks.JetAllAiOneLineCompletionTask
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.Flow

class HtmlAiOneLineCompletionTask<Path : Any, Document : Any>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> {
    /**
     * The Companion qualifier is needed here: a bare supportedLanguages would resolve to this
     * instance's property, whose getter reads delegate while it is still unassigned.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider = documentProvider,
        workspaceProvider = workspaceProvider,
        fs = fs,
        supportedLanguages = Companion.supportedLanguages,
    )

    /**
     * No id is chosen here; whatever the delegate reports for the HTML language set is exposed as
     * is.
     */
    override val taskID: TaskID
        get() = delegate.taskID

    override val supportedLanguages: LanguageSet
        get() = delegate.supportedLanguages

    override suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<Path>>,
    ): TaskParameters? =
        delegate.prepareParams(path, offset, context)

    companion object {
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.HTML
    }
}
