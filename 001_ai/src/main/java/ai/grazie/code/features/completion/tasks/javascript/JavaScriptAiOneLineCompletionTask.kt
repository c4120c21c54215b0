/*
 * Adapts the shared one-line completion task to JavaScript files by building a
 * JetAllAiOneLineCompletionTask with the JavaScript language set and forwarding every member to
 * it. The task id and language set are read from the delegate, and prepareParams passes path,
 * offset and the context flow straight through, returning its result unchanged.
 */
package ai.grazie.code.features.completion.tasks.javascript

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

class JavaScriptAiOneLineCompletionTask<Path : Any, Document : Any>(
    documentProvider: DocumentProvider<Path, Document>,
    workspaceProvider: WorkspaceProvider<Path>,
    fs: FileSystemProvider.ReadOnly<Path>,
) : AiCompletionTask<Path> {
    /**
     * Companion is qualified because a bare supportedLanguages would mean this instance's
     * property, whose getter reads delegate before it is assigned.
     */
    private val delegate = JetAllAiOneLineCompletionTask(
        documentProvider = documentProvider,
        workspaceProvider = workspaceProvider,
        fs = fs,
        supportedLanguages = Companion.supportedLanguages
    )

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
        val supportedLanguages: LanguageSet = LanguageSet.Completion.Jet.JavaScript
    }
}
