/*
 * Describes one text task by a fixed name and turns a plain string into a call to it. Schema
 * declares the single text attribute. The default function places the given string under that
 * attribute, in parameters bound to the name tagged with Default.tag.
 */
package ai.grazie.model.task.library.v2.text.changeTone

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
        "ai.grazie.gen.tasks.text.youtrack.changeTone.articleOfficial.TextChangeToneYoutrackArticleOfficialTaskDescriptor"
    )
)
object TextChangeToneYoutrackArticleOfficialTask : TaskNameDescriptor {
    override val name = TaskName("text-change-tone-youtrack-article-official")

    object Schema : TaskSchemaDescriptor {
        val text = AttributeDescriptor.Text("text")
        // Only text is listed here, and it is the same descriptor that default fills, so both must
        // change together.
        override val all = listOf(text)
    }

    fun default(text: String): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.text, text)
    })
}
