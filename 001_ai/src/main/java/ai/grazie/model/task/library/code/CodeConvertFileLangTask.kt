/*
 * Describes a task that converts a whole file's contents from one programming language to another,
 * and builds calls for it. The task name is joined with the single Slow tag to address the task,
 * and Schema lists the three text attributes a call carries. Both default and the older Params
 * class fill the same three keys, so the names in Schema and the keys written in Params must stay
 * equal.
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
 * Converts file content from source programming language to target programming language.
 */
@Deprecated("Replace with V2 task descriptor")
@SafeJsExport
public object CodeConvertFileLangTask : TaskNameDescriptor {
    /**
     * Identifies this task; default tags it with the Slow tag, so the tag alone does not tell this
     * task from others that use the same tag string.
     */
    override val name: TaskName = TaskName("code-convert-file-lang")

    public object LLM {
        public object IJ {
            public object Slow : TaskTagDescriptor.Stable {
                override val tag: TaskTag = TaskTag("llm-ij-slow-default")

                public object Schema : TaskSchemaDescriptor {
                    public val sourceLang: AttributeDescriptor.Text = AttributeDescriptor.Text("sourceLang")
                    public val targetLang: AttributeDescriptor.Text = AttributeDescriptor.Text("targetLang")
                    public val file: AttributeDescriptor.Text = AttributeDescriptor.Text("file")

                    // Lists every attribute of the schema in the order sourceLang, targetLang,
                    // file; an attribute added above must also be added here.
                    override val all: List<AttributeDescriptor.Text> = listOf(sourceLang, targetLang, file)
                }

                @Deprecated("Use schema with task builder")
                public class Params(
                    public val sourceLang: String,
                    public val targetLang: String,
                    public val file: String
                ) : TaskParameters() {
                    /**
                     * Writes the same keys that Schema declares, using literal strings, so
                     * renaming a Schema attribute without changing these keys would make the two
                     * ways of building a call differ.
                     */
                    override val attributes: Attributes = Attributes.build {
                        text("sourceLang", sourceLang)
                        text("targetLang", targetLang)
                        text("file", file)
                    }

                    public companion object {
                        /**
                         * Hands back the shared TaskParameters serializer typed as Params rather
                         * than a serializer made for this class.
                         */
                        public fun serializer(): KSerializer<Params> = TaskParameters.Serializer as KSerializer<Params>
                    }
                }
            }
        }
    }

    /**
     * Builds a ready call, for example default("Java", "Kotlin", text), which pairs this task name
     * with the Slow tag and fills all three schema attributes.
     */
    public fun default(sourceLang: String, targetLang: String, file: String): TaskCall = TaskCall(
        task = name.tag(LLM.IJ.Slow.tag),
        params = TaskParameters.build {
            add(LLM.IJ.Slow.Schema.sourceLang, sourceLang)
            add(LLM.IJ.Slow.Schema.targetLang, targetLang)
            add(LLM.IJ.Slow.Schema.file, file)
        }
    )
}
