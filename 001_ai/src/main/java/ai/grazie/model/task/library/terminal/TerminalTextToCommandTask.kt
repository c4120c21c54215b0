/*
 * Describes a terminal text-to-command task and builds calls to it. Schema declares four attribute
 * descriptors under fixed string keys. The default function puts a device, terminal metadata,
 * history and request text into TaskParameters under those keys. It then pairs them with the task
 * name tagged by Default's tag to form a TaskCall.
 */
package ai.grazie.model.task.library.terminal

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.model.task.library.terminal.attributes.DeviceMetadataAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalHistoryAttr
import ai.grazie.model.task.library.terminal.attributes.TerminalMetadataAttr
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated(message = "Replace with V2 task descriptor")
@SafeJsExport
public object TerminalTextToCommandTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("terminal-text-to-command")

    public object Default : TaskTagDescriptor.Stable {
        override val tag: TaskTag = TaskTag("llm-default")
    }

    public object Schema : TaskSchemaDescriptor {
        public val device: DeviceMetadataAttr = DeviceMetadataAttr("device")
        public val terminal: TerminalMetadataAttr = TerminalMetadataAttr("terminal")
        public val history: TerminalHistoryAttr = TerminalHistoryAttr("history")
        public val request: AttributeDescriptor.Text = AttributeDescriptor.Text("request")

        /**
         * Keep this list in step with the descriptors above, since default adds a parameter for
         * each of these four.
         */
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(device, terminal, history, request)
    }

    /**
     * All four arguments are required and non-null here, though TerminalMetadata.shell itself may
     * be null.
     */
    public fun default(
        device: DeviceMetadata, terminal: TerminalMetadata, history: TerminalHistory, request: String,
    ): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.device, device)
            add(Schema.terminal, terminal)
            add(Schema.history, history)
            add(Schema.request, request)
        },
    )
}
