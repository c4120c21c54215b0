/*
 * Describes a text paraphrase task and builds calls for it. default() joins the task name with the
 * Grazie V2 Default tag and fills the parameters through the Schema descriptors. The nested
 * objects supply that tag and the three text attributes. Params is a deprecated class that carries
 * the same three values as its own attribute set.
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

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

@Deprecated("Replace with V2 task descriptor")
@SafeJsExport
object TextParaphraseTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("text-paraphrase")

    /**
     * The task id comes from name.tag(...) with the Default tag. Each argument goes under its
     * Schema descriptor, so the keys are "text", "selection" and "lang".
     */
    fun default(text: String, selection: String, lang: String) = TaskCall(
        task = name.tag(LLM.Grazie.V2.Default.tag),
        params = TaskParameters.build {
            add(LLM.Grazie.V2.Schema.text, text)
            add(LLM.Grazie.V2.Schema.selection, selection)
            add(LLM.Grazie.V2.Schema.lang, lang)
        }
    )

    object LLM {
        object Grazie {
            object V2 {
                object Default: TaskTagDescriptor.Stable {
                    override val tag: TaskTag = TaskTag("llm-grazie-v2-default")
                }

                object Schema: TaskSchemaDescriptor {
                    val text = AttributeDescriptor.Text("text")
                    val selection = AttributeDescriptor.Text("selection")
                    val lang = AttributeDescriptor.Text("lang")

                    /**
                     * Collects the three descriptors declared above, in the order text, selection,
                     * lang.
                     */
                    override val all: List<AttributeDescriptor.Text> = listOf(text, selection, lang)
                }

                @Deprecated("Use schema with task builder")
                class Params(
                    val text: String,
                    val selection: String,
                    val lang: String
                ): TaskParameters() {
                    /**
                     * The literal keys here match the names used by the Schema descriptors, so
                     * both ways of building parameters give the same keys.
                     */
                    override val attributes: Attributes = Attributes.build {
                        text("text", text)
                        text("selection", selection)
                        text("lang", lang)
                    }

                    companion object {
                        /**
                         * Casts the shared TaskParameters serializer to KSerializer<Params>.
                         * Because of type erasure, the generic argument is not checked at runtime.
                         */
                        fun serializer() = TaskParameters.Serializer as KSerializer<Params>
                    }
                }
            }
        }
    }
}
