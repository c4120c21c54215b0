/*
 * Identifies one text task by name and builds its call from a string alone. Schema's text
 * attribute is the only entry of all and also the key under which default stores the input. That
 * input goes into a call aimed at the name tagged with Default.tag.
 */
package ai.grazie.model.task.library.v2.text.improve

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
@Suppress("deprecation")
@Deprecated(
    message = "Deprecated in favour of generated task descriptor. A subject for removal in future releases.",
    replaceWith = ReplaceWith(
        "ai.grazie.gen.tasks.text.youtrack.improve.fixComment.TextImproveYoutrackFixTaskDescriptor"
    )
)
object TextImproveYoutrackFixTask : TaskNameDescriptor {
    override val name = TaskName("text-improve-youtrack-fix")

    object Schema : TaskSchemaDescriptor {
        val text = AttributeDescriptor.Text("text")
        override val all = listOf(text)
    }

    /**
     * The string is stored exactly as given, with no trimming or validation here.
     */
    fun default(text: String): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.text, text)
    })
}
