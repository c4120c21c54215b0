/*
 * Turns a free-text request into a terminal command by sending device, shell and recent history
 * context to a task service and streaming the reply text back. `convert` builds the same four
 * inputs on either path and maps each streamed chunk to its content, so callers receive plain text
 * pieces.
 */
package ai.grazie.code.features.terminal

import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.code.exec.model.TerminalMetadataProvider
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.features.terminal.utils.historyForTasks
import ai.grazie.model.task.SuspendableTasksService
import ai.grazie.model.task.data.TaskStreamData
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.v2.terminal.TerminalTextToCommandTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

public class TerminalTextToCommandFeature<Path>(
  private val device: DeviceMetadataProvider,
  private val history: TerminalHistoryProvider,
  private val metadata: TerminalMetadataProvider<Path>,
  private val executor: SuspendableTasksService,
  private val tag: TaskTag? = null,
) : AiCodeFeature {

  public suspend fun convert(text: String): Flow<String> {
    // Without a tag the task's default call is used. With a tag the task name is tagged and each
    // input is added by its schema key.
    return (if (tag == null) executor.execute(TerminalTextToCommandTask.default(
      device = DeviceMetadata(
        os = device.os().display,
        architecture = device.architecture().display,
      ),
      terminal = TerminalMetadata(
        shell = metadata.shell(),
        path = metadata.current().toString(),
        user = metadata.user(),
        userhome = metadata.userhome().toString(),
      ),
      history = TerminalHistory(history.historyForTasks(HISTORY)),
      request = text
    ))
    else executor.execute(TaskCall(TerminalTextToCommandTask.name.tag(tag), TaskParameters.build {
      add(TerminalTextToCommandTask.Schema.device, DeviceMetadata(
        os = device.os().display,
        architecture = device.architecture().display,
      ))
      add(TerminalTextToCommandTask.Schema.terminal, TerminalMetadata(
        shell = metadata.shell(),
        path = metadata.current().toString(),
        userhome = metadata.userhome().toString(),
        user = metadata.user(),
      ))
      // Sends the last two history entries. Failed commands carry their text in the error field
      // with empty output, and output of 512 characters or more is cut to its first and last 256
      // characters.
      add(TerminalTextToCommandTask.Schema.history, TerminalHistory(history.historyForTasks(HISTORY)))
      add(TerminalTextToCommandTask.Schema.request, text)
    }))).map { it.content }
  }

  private companion object {
    /**
     * Number of recent history entries sent with the request
     */
    const val HISTORY: Int = 2
  }
}
