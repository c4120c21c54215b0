/*
 * Explains a terminal command by sending it to an AI task together with the device's OS and
 * architecture, the current terminal state and a short slice of command history, and streams back
 * the answer text. The providers are read on every call to explain, so each request reflects the
 * terminal at that moment. The class keeps no mutable state; only the optional tag changes which
 * task the call goes to.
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
import ai.grazie.model.task.library.v2.terminal.TerminalExplainCommandTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * @param device provides platform (like OS and Architecture) information
 * @param history provides information about executed commands
 * @param metadata provides current terminal state (tool, user, current directory)
 * @param executor task executor service
 * @param tag task tag, set to null for using the default task
 **/
class TerminalExplainCommandFeature<Path : Any>(
    private val device: DeviceMetadataProvider,
    private val history: TerminalHistoryProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null,
) : AiCodeFeature {
    /**
     * Builds the three context objects, wraps them and the command text into one task call, and
     * returns a Flow that emits the content of each response chunk from the executor.
     */
    suspend fun explain(text: String): Flow<String> {
        val deviceMetadata = DeviceMetadata(
            os = device.os().display,
            architecture = device.architecture().display
        )
        // The current directory and home are Path values turned into text with toString, so that
        // string form is what the task receives.
        val terminalMetadata = TerminalMetadata(
            shell = metadata.shell(),
            path = metadata.current().toString(),
            user = metadata.user(),
            userhome = metadata.userhome().toString()
        )
        // The history is limited by HISTORY_DEPTH through historyForTasks, which keeps each
        // request small.
        val terminalHistory = TerminalHistory(
            history = this@TerminalExplainCommandFeature.history.historyForTasks(HISTORY_DEPTH)
        )
        // With no tag, the library's default call is used. With a tag, the same four inputs are
        // set explicitly under the tagged task name, so both branches send identical parameters.
        val call = if (tag == null) {
            TerminalExplainCommandTask.default(deviceMetadata, terminalMetadata, terminalHistory, text)
        } else {
            TaskCall(
                task = TerminalExplainCommandTask.name.tag(tag),
                params = TaskParameters.build {
                    add(TerminalExplainCommandTask.Schema.device, deviceMetadata)
                    add(TerminalExplainCommandTask.Schema.terminal, terminalMetadata)
                    add(TerminalExplainCommandTask.Schema.history, terminalHistory)
                    add(TerminalExplainCommandTask.Schema.command, value = text)
                }
            )
        }

        // The executor's response items are reduced to their content strings, dropping any other
        // fields.
        return executor.execute(call).map { it.content }
    }

    companion object {
        /**
         * Passed to historyForTasks; raising it sends more history with every request.
         */
        private const val HISTORY_DEPTH = 2
    }
}
