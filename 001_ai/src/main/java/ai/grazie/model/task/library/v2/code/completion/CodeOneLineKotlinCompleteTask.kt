/*
 * Describes a one-line Kotlin code completion task and builds calls to it. The default method
 * pairs the task name, tagged with Default.tag, with a parameter set filled from the descriptors
 * in the nested Schema. Each argument therefore lands under the key string its Schema descriptor
 * declares. Schema also lists those descriptors in all and re-exports the shared completion
 * metadata attribute under Export.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.Hidden
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.id.TaskTag
import ai.grazie.model.task.library.code.attributes.CodeCompleteMetadataAttr
import ai.grazie.model.task.library.code.attributes.CodeCompletionAttributes
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

@Deprecated("Replacement is coming soon")
@SafeJsExport
object CodeOneLineKotlinCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-one-line-kt-complete")

    /**
     * A second tag for the same task name, marked Hidden; default never applies it, so a call
     * carrying this tag has to be built separately.
     */
    object Alibaba : Hidden {
        override val tag = TaskTag("alibaba")
    }

    fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ): TaskCall = TaskCall(
        this.name.tag(Default.tag),
        TaskParameters.build {
            add(Schema.prefix, prefix)
            add(Schema.suffix, suffix)
            add(Schema.filepath, filepath)
            add(Schema.context, context)
            add(Schema.useControl, useControl)
            // The argument provideMetadata goes to the provideLogitsMetadata descriptor, whose key
            // is provideGenerationDetails. Because it is non-nullable with default false, it
            // always passes a concrete Boolean, unlike the nullable options around it.
            add(Schema.provideLogitsMetadata, provideMetadata)
            add(Schema.generateIndents, generateIndents)
        }
    )

    object Schema : JetTaskSchemaDescriptor {
        override val prefix = AttributeDescriptor.Text("prefix")
        override val suffix = AttributeDescriptor.Text("suffix")
        override val filepath = AttributeDescriptor.OptText("filepath")
        override val context = OptContext("context")
        override val useControl = AttributeDescriptor.OptBool("useControl")
        override val provideLogitsMetadata = AttributeDescriptor.OptBool("provideGenerationDetails")
        override val generateIndents = AttributeDescriptor.OptBool("generateIndents")

        // Keep this list in step with the descriptors above and the add calls in default when
        // adding or renaming one.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(prefix, suffix, filepath, context, useControl, provideLogitsMetadata, generateIndents)

        object Export {
            val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
    }
}
