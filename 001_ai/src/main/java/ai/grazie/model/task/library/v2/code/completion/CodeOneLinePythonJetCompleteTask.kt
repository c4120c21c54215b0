/*
 * Describes the one-line Python completion task and builds calls to it, with the same parameter
 * layout as the Kotlin task. default tags the task name with Default.tag and fills TaskParameters
 * from the nested Schema descriptors, one add per argument in declaration order. Schema collects
 * those descriptors in all and exposes the shared completion metadata attribute under Export.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.annotation.ExperimentalTask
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
object CodeOneLinePythonJetCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-one-line-python-jet-complete")

    object Alibaba : Hidden {
        override val tag = TaskTag("alibaba")
    }

    /**
     * Marked ExperimentalTask, which the Kotlin task's default lacks. Only Default.tag is applied
     * here, never the hidden Alibaba tag.
     */
    @ExperimentalTask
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
            // provideMetadata is non-nullable and defaults to false, so the
            // provideGenerationDetails key always receives an explicit Boolean. By contrast,
            // filepath, context, useControl and generateIndents may be passed as null.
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

        // The order matches the add calls in default, so a new descriptor has to be added both
        // here and there.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any>> =
            listOf(prefix, suffix, filepath, context, useControl, provideLogitsMetadata, generateIndents)

        // Reuses the metadata attribute from CodeCompletionAttributes instead of declaring one
        // specific to this task.
        object Export {
            val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
    }
}
