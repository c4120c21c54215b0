/*
 * Describes a task that converts a code snippet from one programming language to another, and
 * builds calls for it. It is laid out like the file conversion task, but its third attribute is
 * snippet, not file, and its task name differs while the tag string is the same. Schema declares
 * the attributes, and default and the older Params class both fill them under matching keys.
 */
package ai.grazie.model.task.library.code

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

/**
 * Converts code snippet from source programming language to target programming language.
 */
@Deprecated("Replace with V2 task descriptor")
@SafeJsExport
public object CodeConvertSnippetLangTask : TaskNameDescriptor {
    /**
     * This name, not the tag, is what sets this task apart from the file task, since both use the
     * tag string llm-ij-slow-default.
     */
    override val name: TaskName = TaskName("code-convert-snippet-lang")

    public object LLM {
        public object IJ {
            public object Slow : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-ij-slow-default")

                public object Schema : TaskSchemaDescriptor {
                    public val sourceLang: AttributeDescriptor.Text = AttributeDescriptor.Text("sourceLang")
                    public val targetLang: AttributeDescriptor.Text = AttributeDescriptor.Text("targetLang")
                    public val snippet: AttributeDescriptor.Text = AttributeDescriptor.Text("snippet")

                    // Holds all three attributes in the order sourceLang, targetLang, snippet; an
                    // attribute added above must be listed here as well.
                    override val all: List<AttributeDescriptor.Text> = listOf(sourceLang, targetLang, snippet)
                }

                @Deprecated("Use schema with task builder")
                public class Params(
                    public val sourceLang: String,
                    public val targetLang: String,
                    public val snippet: String
                ) : TaskParameters() {
                    /**
                     * Writes literal keys that must match the Schema names, so that calls built
                     * through Params carry the same attributes as calls built by default.
                     */
                    override val attributes: Attributes = Attributes.build {
                        text("sourceLang", sourceLang)
                        text("targetLang", targetLang)
                        text("snippet", snippet)
                    }

                    public companion object {
                        /**
                         * Returns TaskParameters.Serializer cast to Params, so serialization goes
                         * through the shared parameter serializer.
                         */
                        public fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
                    }
                }
            }
        }
    }

    /**
     * Builds the normal call, for example default("Python", "Kotlin", code), which tags this task
     * name with the Slow tag and adds sourceLang, targetLang and snippet through the schema
     * descriptors.
     */
    public fun default(sourceLang: String, targetLang: String, snippet: String): TaskCall = TaskCall(
        task = name.tag(LLM.IJ.Slow.tag),
        params = TaskParameters.build {
            add(LLM.IJ.Slow.Schema.sourceLang, sourceLang)
            add(LLM.IJ.Slow.Schema.targetLang, targetLang)
            add(LLM.IJ.Slow.Schema.snippet, snippet)
        }
    )
}
