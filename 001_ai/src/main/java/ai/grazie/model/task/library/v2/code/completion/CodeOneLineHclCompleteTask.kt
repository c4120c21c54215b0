/*
 * Describes the one-line completion task named code-one-line-hcl-complete, with the same schema
 * and builder shape as the all-languages task but a different task name. Schema declares the
 * accepted attributes, and default() fills a TaskParameters builder from its arguments. It returns
 * a TaskCall whose name is tagged with Default.tag. The Alibaba object supplies a hidden tag that
 * default() does not use, and Schema.all keeps the seven input descriptors in the order default()
 * adds them.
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
object CodeOneLineHclCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-one-line-hcl-complete")

    object Alibaba : Hidden {
        override val tag = TaskTag("alibaba")
    }

    object Schema : JetTaskSchemaDescriptor {
        override val prefix = AttributeDescriptor.Text("prefix")
        override val suffix = AttributeDescriptor.Text("suffix")
        /**
         * filepath, context, useControl and both flags are optional descriptors, matching
         * arguments that default() lets callers omit as null.
         */
        override val filepath = AttributeDescriptor.OptText("filepath")
        override val context = OptContext("context")
        override val useControl = AttributeDescriptor.OptBool("useControl")
        /**
         * This metadata descriptor is kept in a nested Export object and left out of all, apart
         * from the input attributes.
         */
        object Export {
            val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
        /**
         * Code that reads parameters by key must use provideGenerationDetails, not
         * provideLogitsMetadata.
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
        // The values are added in schema order. A caller who omits provideMetadata still sends
        // false, while the other optional arguments default to null.
        add(Schema.prefix, prefix)
        add(Schema.suffix, suffix)
        add(Schema.filepath, filepath)
        add(Schema.context, context)
        add(Schema.useControl, useControl)
        add(Schema.provideLogitsMetadata, provideMetadata)
        add(Schema.generateIndents, generateIndents)
    })
}
