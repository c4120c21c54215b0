/*
 * Defines a completion task: its ID, the languages it supports, and a suspending step that turns a
 * file path, a cursor offset and a flow of collected context into task parameters, or null.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskID
import kotlinx.coroutines.flow.Flow

public interface AiCompletionTask<in Path> {

    public val taskID: TaskID

    public val supportedLanguages: LanguageSet

    public suspend fun prepareParams(
        path: Path,
        offset: Int,
        context: Flow<CollectedContext<@UnsafeVariance Path>>
    ): TaskParameters?
}
