/*
 * Builds a TaskCall that asks for a fix to a terminal command, under the task name
 * "terminal-fix-command". Unlike the explain task, it takes no history list: the command is one
 * TerminalHistory.HistoryEntry, stored through a TerminalHistoryEntryAttr. The default function
 * tags the name with Default.tag and adds the three arguments through TaskParameters.build. Each
 * value is keyed by a descriptor from the nested Schema, whose all list holds the same three
 * descriptors.
 */
package ai.grazie.model.task.library.v2.terminal

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.terminal.DeviceMetadata
import ai.grazie.model.task.library.terminal.TerminalHistory
import ai.grazie.model.task.library.terminal.TerminalMetadata
import ai.grazie.model.task.library.terminal.attributes.DeviceMetadataAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryEntryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The task schema for fixing the last terminal command.
 *
 * How to use in the code:
 * ```
 * val task = TerminalFixCommandTask.default(device, terminal, TerminalHistory.HistoryEntry(...))
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.terminal.fixCommand.TerminalFixCommandTaskDescriptor")
)
@SafeJsExport
public object TerminalFixCommandTask : TaskNameDescriptor {
    public override val name: TaskName = TaskName("terminal-fix-command")

    public fun default(
        device: DeviceMetadata,
        terminal: TerminalMetadata,
        command: TerminalHistory.HistoryEntry,
    ): TaskCall = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.command, command)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")

        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")

        // The key is "command" even though the value is a whole history entry, so readers of the
        // parameters find that entry under this name.
        public val command: TerminalHistoryEntryAttr = TerminalHistoryEntryAttr("command")

        // All three descriptors here are assignable to AttributeDescriptor.Json, so the list can
        // use that narrower type; the explain task's plain-text command needs a wider one.
        public override val all: List<AttributeDescriptor.Json<*>> = listOf(
            device, terminal, command,
        )
    }
}
