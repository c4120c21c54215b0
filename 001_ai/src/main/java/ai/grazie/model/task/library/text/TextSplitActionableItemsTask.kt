/*
 * Describes a task that takes a single text and builds calls for it. default() joins the task name
 * with the tag from Default and stores the text under the Schema text descriptor.
 */
package ai.grazie.model.task.library.text

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.id.TaskTagDescriptor
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Replace with V2 task descriptor")
@SafeJsExport
object TextSplitActionableItemsTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-split-actionable-items")

    /**
     * Params holds only one attribute, keyed "text".
     */
    fun default(text: String) = TaskCall(
        task = name.tag(Default.tag),
        params = TaskParameters.build {
            add(Schema.text, text)
        }
    )

    object Schema: TaskSchemaDescriptor {
        val text = AttributeDescriptor.Text("text")

        override val all: List<AttributeDescriptor.Text> = listOf(text)
    }

    object Default: TaskTagDescriptor.Stable {
        /**
         * The tag value is the plain string "default", not a model-specific tag.
         */
        override val tag: TaskTag = TaskTag("default")
    }
}
