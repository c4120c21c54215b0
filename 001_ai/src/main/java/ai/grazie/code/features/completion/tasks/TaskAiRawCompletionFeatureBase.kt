/*
 * Runs an AI code completion as a remote task: it checks the file's language against the task's
 * supported languages, gets a context flow for the cursor, has the task build parameters, then
 * sends one task call and joins the streamed reply into a single string.
 */
package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.AiRawCompletionFeature
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlin.time.TimeSource
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList

public open class TaskAiRawCompletionFeatureBase<Path>(
    protected val client: SuspendableTasksService,
    protected val completionTask: AiCompletionTask<Path>,
    protected val languageProvider: LanguageProvider<Path>,
    protected val contextFn: suspend (Path, Int) -> Flow<CollectedContext<Path>> = { _, _ -> emptyFlow() }
) : AiRawCompletionFeature<Path> {
    companion object {
        private val logger = KotlinLogging.logger {  }
    }

    override suspend fun isApplicable(path: Path, offset: Int): Boolean {
        // The offset is ignored; applicability depends only on the file's language.
        return completionTask.supportedLanguages.contains(languageProvider.language(path))
    }

    override suspend fun execute(path: Path, offset: Int): String? {
        logger.debug { "Start Prepare Params" }
        val paramsMark = TimeSource.Monotonic.markNow()

        val context = contextFn(path, offset)
        // A null from parameter preparation ends the completion with null, before any task call is
        // made.
        val params = completionTask.prepareParams(path, offset, context) ?: return null

        val paramsDuration = paramsMark.elapsedNow()
        logger.debug { "Finish Prepare Params; Total time ${paramsDuration.inWholeMilliseconds}ms." }
        logger.debug { "TaskID: ${completionTask.taskID}" }
        logger.debug { "Parameters: ${params.attributes}" }

        logger.debug { "Start Task Call" }
        val callMark = TimeSource.Monotonic.markNow()

        val call = TaskCall(completionTask.taskID, params)
        // Waits for the whole stream and joins chunk contents in order, so an empty stream yields
        // "".
        val result = client.execute(call).map { it.content }.toList().joinToString("")

        val resultDuration = callMark.elapsedNow()
        logger.debug { "Finish Task Call; Total time ${resultDuration.inWholeMilliseconds}ms." }
        return result
    }
}
