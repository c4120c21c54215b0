/*
 * Asks the task service to suggest a fix for a failed terminal command and streams back the
 * suggested text. fix gathers OS and architecture from the device provider, shell, directories and
 * user from the terminal provider, and copies the failed entry. It then builds a task call, either
 * the default one or a tagged one with the same three parameters. The executor's streamed results
 * are reduced to their content strings.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalFixCommandTask

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.map

class TerminalFixCommandFeature<Path: Any>(
    private val device: DeviceMetadataProvider,
    private val metadata: TerminalMetadataProvider<Path>,
    private val executor: SuspendableTasksService,
    private val tag: TaskTag? = null,
) : AiCodeFeature {
    suspend fun fix(entry: TerminalHistoryProvider.HistoryEntry): Flow<String> {
        // Only entries flagged as errors are sent; for any other entry no task runs and the caller
        // gets a flow with no elements.
        if (!entry.isError) return emptyFlow()

        val device = DeviceMetadata(device.os().display, device.architecture().display)
        // The current directory and user home are Path values turned into text through string
        // templates, so their toString output is what the task receives.
        val terminal = TerminalMetadata(metadata.shell(), "${metadata.current()}", metadata.user(), "${metadata.userhome()}")
        val history = TerminalHistory.HistoryEntry(entry.command, entry.output, entry.error, entry.code)

        // Without a tag the task's default call is used; with a tag the task name is tagged and
        // the same values are attached under the schema keys.
        val call =
            if (tag == null) TerminalFixCommandTask.default(device, terminal, history)
            else TaskCall(TerminalFixCommandTask.name.tag(tag), TaskParameters.build {
                add(TerminalFixCommandTask.Schema.device, device)
                add(TerminalFixCommandTask.Schema.terminal, terminal)
                // The single failed entry is passed under the command key; no wider history is
                // sent for a fix.
                add(TerminalFixCommandTask.Schema.command, history)
            })

        return executor.execute(call).map { it.content }
    }
}
