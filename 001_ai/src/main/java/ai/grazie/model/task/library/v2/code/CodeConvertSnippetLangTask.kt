/*
 * Builds a call for the "code-convert-snippet-lang" task from a source language, a target language
 * and a code snippet. The default function packs the three strings into task parameters keyed by
 * the nested Schema descriptors. Schema also lists those descriptors together.
 */
package ai.grazie.model.task.library.v2.code

import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.ReplaceWith

@SafeJsExport
@Deprecated("Deprecated in favour of generated task descriptor. A subject for removal in future releases.", ReplaceWith("ai.grazie.gen.tasks.code.convertSnippetLang.CodeConvertSnippetLangTaskDescriptor"))
object CodeConvertSnippetLangTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-convert-snippet-lang")

    /**
     * All three arguments are required text. The call carries the task name tagged with
     * Default.tag, so every call built here asks for that tagged variant.
     */
    fun default(sourceLang: String, targetLang: String, snippet: String): TaskCall = TaskCall(
        name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.sourceLang, sourceLang)
            add(Schema.targetLang, targetLang)
            add(Schema.snippet, snippet)
        }
    )

    object Schema : TaskSchemaDescriptor {
        val sourceLang = AttributeDescriptor.Text("sourceLang")
        val targetLang = AttributeDescriptor.Text("targetLang")
        val snippet = AttributeDescriptor.Text("snippet")

        // Lists the descriptors in the same order as the add calls in default.
        override val all: List<AttributeDescriptor.Text> = listOf(sourceLang, targetLang, snippet)
    }
}
