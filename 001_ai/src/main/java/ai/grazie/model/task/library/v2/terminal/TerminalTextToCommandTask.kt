/*
 * Builds the call that turns a text request into a terminal command. Its parameter set shares
 * device, terminal and history with the next-command task, and `request` takes the place of
 * prefix. The file-level suppression silences deprecation warnings from the terminal types this
 * file refers to.
 */
@file:Suppress("DEPRECATION")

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
 * The terminal task that takes the device, the terminal state, recent history and the text request to turn into a command.
 */
@SafeJsExport
public object TerminalTextToCommandTask : TaskNameDescriptor {
    public override val name: TaskName = TaskName("terminal-text-to-command")

    /**
     * All four arguments are non-null, so each call fills every descriptor in Schema.all.
     */
    public fun default(device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, request: String): TaskCall = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            // The request is the only attribute that distinguishes this parameter set from the
            // next-command task, which uses the other three wire names unchanged.
            add(Schema.request, request)
        },
    )

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")
        // A plain text descriptor under the wire name request.
        public val request: AttributeDescriptor.Text = AttributeDescriptor.Text("request")

        // Must list the same four descriptors that `default` fills, kept in step with both.
        public override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(device, terminal, history, request)
    }
}
