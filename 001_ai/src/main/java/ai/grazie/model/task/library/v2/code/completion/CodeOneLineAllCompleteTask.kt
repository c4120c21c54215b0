/*
 * Describes the one-line completion task named code-one-line-all-complete: its task name, a hidden
 * Alibaba tag, the schema of attribute descriptors the task accepts, and a default() builder. A
 * caller passes plain Kotlin values to default(), which stores each one under its Schema
 * descriptor and returns a TaskCall whose name carries Default.tag. Schema.all lists the seven
 * input descriptors in the same order that default() adds them.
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
object CodeOneLineAllCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-one-line-all-complete")

    /**
     * default() never applies this hidden tag; it only tags the name with Default.tag.
     */
    object Alibaba : Hidden {
        override val tag = TaskTag("alibaba")
    }

    object Schema : JetTaskSchemaDescriptor {
        override val prefix = AttributeDescriptor.Text("prefix")
        override val suffix = AttributeDescriptor.Text("suffix")
        /**
         * The Opt descriptors match the nullable arguments of default(), while prefix and suffix
         * use Text and take non-null strings.
         */
        override val filepath = AttributeDescriptor.OptText("filepath")
        override val context = OptContext("context")
        override val useControl = AttributeDescriptor.OptBool("useControl")
        /**
         * The shared CodeCompletionAttributes.metadata descriptor is reused here and is not part
         * of all.
         */
        object Export {
            val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
        /**
         * The key string differs from the property name, so raw parameters carry
         * provideGenerationDetails.
         */
        override val provideLogitsMetadata = AttributeDescriptor.OptBool("provideGenerationDetails")
        override val generateIndents = AttributeDescriptor.OptBool("generateIndents")

        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>> =
            listOf(prefix, suffix, filepath, context, useControl, provideLogitsMetadata, generateIndents)
    }

    fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ) = TaskCall(name.tag(Default.tag), TaskParameters.build {
        // provideMetadata is the only optional argument with a non-null default (false), so its
        // attribute always gets a Boolean.
        add(Schema.prefix, prefix)
        add(Schema.suffix, suffix)
        add(Schema.filepath, filepath)
        add(Schema.context, context)
        add(Schema.useControl, useControl)
        add(Schema.provideLogitsMetadata, provideMetadata)
        add(Schema.generateIndents, generateIndents)
    })
}
