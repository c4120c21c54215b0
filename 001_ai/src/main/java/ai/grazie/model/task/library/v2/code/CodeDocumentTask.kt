/*
 * Builds a call for the "code-document" task from a code snippet and its surrounding context, plus
 * an optional object name and an optional language. The default function writes all four values
 * under the Schema descriptors. Schema exposes the same descriptors so callers can enumerate the
 * parameters the call uses.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.ReplaceWith

@SafeJsExport
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.", ReplaceWith("ai.grazie.gen.tasks.code.generateDocument.CodeDocumentTaskDescriptor"))
object CodeDocumentTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-document")

    /**
     * objectName and language default to null and are passed to add unchanged, through OptText
     * descriptors that accept a nullable String.
     */
    fun default(snippet: String, context: String, objectName: String? = null, language: String? = null): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.snippet, snippet)
            add(Schema.context, context)
            add(Schema.objectName, objectName)
            add(Schema.language, language)
        },
    )

    object Schema : TaskSchemaDescriptor {
        val snippet = AttributeDescriptor.Text("snippet")
        val context = AttributeDescriptor.Text("context")
        val objectName = AttributeDescriptor.OptText("objectName")
        val language = AttributeDescriptor.OptText("language")

        // The out String? element type lets the required Text descriptors and the optional OptText
        // descriptors share one list.
        override val all: List<AttributeDescriptor<Attributes.Key.Text, Attributes.Value.Text, out String?>> =
            listOf(snippet, context, objectName, language)
    }
}
