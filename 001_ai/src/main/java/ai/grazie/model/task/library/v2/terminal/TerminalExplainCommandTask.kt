/*
 * Builds a TaskCall that asks for an explanation of a terminal command, under the task name
 * "terminal-explain-command". The default function tags that name with Default.tag and fills the
 * parameters through TaskParameters.build. It keys each value by a descriptor from the nested
 * Schema object, so the call and the schema's attribute list share one set of descriptors.
 * Schema.all repeats the same four descriptors, so a parameter added in one place but not the
 * other would leave the two out of step.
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
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The task schema for explaining a terminal command.
 *
 * How to use in the code:
 * ```
 * val task = TerminalExplainCommandTask.default(device, terminal, history, "git add .")
 * ```
 */
@Deprecated(
    "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    ReplaceWith("ai.grazie.gen.tasks.terminal.explainCommand.TerminalExplainCommandTaskDescriptor",)
)
@SafeJsExport
public object TerminalExplainCommandTask : TaskNameDescriptor {
    public override val name: TaskName = TaskName("terminal-explain-command")

    /**
     * Each argument goes under the Schema descriptor of the same name: command is stored as plain
     * text, while device, terminal and history use their own typed attribute descriptors.
     */
    public fun default(
        device: DeviceMetadata,
        terminal: TerminalMetadata,
        history: TerminalHistory,
        command: String,
    ): TaskCall = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            add(Schema.command, command)
        }
    )

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")

        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")

        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")

        public val command: AttributeDescriptor.Text = AttributeDescriptor.Text("command")

        // The four descriptors are of different kinds, so the list element type uses
        // out-projections on key, value and content to hold text and metadata descriptors in one
        // list.
        public override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> = listOf(
            device, terminal, history, command
        )
    }
}
