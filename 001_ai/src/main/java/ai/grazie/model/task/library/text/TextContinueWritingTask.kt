/*
 * Describes the "text-continue-writing" task and builds calls to it. default() pairs the task name
 * with the Grazie default tag and fills in the parameters through the text and lang descriptors of
 * LLM.Grazie.Schema. Two Params classes write the same two values as string-keyed attributes
 * instead: one under the Basic tag, which is deprecated in favour of Grazie.Default, and one under
 * Grazie. The literal keys "text" and "lang" in those classes match the names given to the Schema
 * descriptors.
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
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

import kotlin.ReplaceWith

@SafeJsExport
@Deprecated("Replace with V2 task descriptor")
public object TextContinueWritingTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-continue-writing")

    /**
     * Always tags the call with the Grazie default tag, so the llm-basic tag is never chosen here.
     * Both arguments go in unchanged, with text first and then lang.
     */
    public fun default(
        text: String,
        lang: String
    ): TaskCall = TaskCall(
        name.tag(LLM.Grazie.Default.tag),
        TaskParameters.build {
            add(LLM.Grazie.Schema.text, text)
            add(LLM.Grazie.Schema.lang, lang)
        }
    )

    public object LLM {
        @Deprecated(
            message = "In favor of LLM.Grazie.Default",
            replaceWith = ReplaceWith("LLM.Grazie.Default")
        )
        public object Basic : TaskTagDescriptor.Stable {
            /**
             * The "llm-basic" tag string is also used by TextGrazieAIChatTask; a tag only becomes
             * part of a call when it is joined to a name through name.tag, as default does.
             */
            override val tag: TaskTag = TaskTag("llm-basic")

            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(public val text: String, public val lang: String) : TaskParameters() {
                // The keys are written as literal strings here. Renaming a key in Schema without
                // changing it here would give attributes under different keys.
                override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }
            }
        }

        public object Grazie {
            public object Default : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-grazie-default")
            }

            public object Schema : TaskSchemaDescriptor {
                public val text: AttributeDescriptor.Text = AttributeDescriptor.Text("text")
                public val lang: AttributeDescriptor.Text = AttributeDescriptor.Text("lang")

                /**
                 * Lists the schema's attributes as text, then lang.
                 */
                override val all: List<AttributeDescriptor.Text> = listOf(text, lang)
            }

            @Deprecated("Use schema with task builder")
            @Serializable(with = TaskParameters.Serializer::class)
            public class Params(public val text: String, public val lang: String) : TaskParameters() {
                override val attributes: Attributes = Attributes.build {
                    text("text", text)
                    text("lang", lang)
                }
            }
        }
    }
}
