/*
 * Asks the task service to predict the next terminal command from a typed prefix and streams back
 * the predicted text. predict gathers device and terminal metadata the same way as the fix
 * feature, and adds recent shell history. It builds either the default task call or a tagged call
 * carrying device, terminal, history and prefix. Each streamed result is mapped to its content.
 * Unlike fix, it has no early exit, so every call reaches the executor, even with an empty prefix.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.features.terminal.utils.historyForTasks
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalPredictNextCommandTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class TerminalPredictNextCommandFeature<Path>(
    private val device: DeviceMetadataProvider,
    private val history: TerminalHistoryProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null,
) : AiCodeFeature {
    suspend fun predict(prefix: String): Flow<String>  {
        val device = DeviceMetadata(device.os().display, device.architecture().display)
        val terminal = TerminalMetadata(metadata.shell(), "${metadata.current()}", metadata.user(), "${metadata.userhome()}")
        // Requests STANDARD_HISTORY_SIZE (8) entries from the provider through historyForTasks and
        // wraps them as the task's history.
        val history = TerminalHistory(history.historyForTasks(TerminalSafetyConstants.STANDARD_HISTORY_SIZE))

        // With a tag the task name is tagged, and all four values go under their schema keys;
        // otherwise the task's default call takes them as arguments.
        val call =
            if (tag == null) TerminalPredictNextCommandTask.default(device, terminal, history, prefix)
            else TaskCall(TerminalPredictNextCommandTask.name.tag(tag), TaskParameters.build {
                add(TerminalPredictNextCommandTask.Schema.device, device)
                add(TerminalPredictNextCommandTask.Schema.terminal, terminal)
                add(TerminalPredictNextCommandTask.Schema.history, history)
                add(TerminalPredictNextCommandTask.Schema.prefix, prefix)
            })

        // Each result the executor streams is mapped to its content string.
        return executor.execute(call).map { it.content }
    }
}
