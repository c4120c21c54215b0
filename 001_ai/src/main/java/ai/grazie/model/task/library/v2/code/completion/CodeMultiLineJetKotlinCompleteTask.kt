/*
 * Builds calls to the code-multi-line-jet-kotlin-complete task from a code prefix and suffix plus
 * an optional file path, context and flags. The default function tags the task name with
 * Default.tag and adds each argument under a descriptor of the nested Schema, which overrides the
 * members of JetTaskSchemaDescriptor. Schema.Export separately exposes the shared completion
 * metadata attribute, and Alibaba declares a Hidden tag beside Default.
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

@SafeJsExport
@Deprecated("Replacement is coming soon")
public object CodeMultiLineJetKotlinCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-multi-line-jet-kotlin-complete")

    /**
     * Every argument except prefix, suffix and provideMetadata is nullable with a null default;
     * provideMetadata defaults to false, so that flag always carries a value.
     */
    public fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        add(Schema.prefix, prefix)
        add(Schema.suffix, suffix)
        add(Schema.filepath, filepath)
        add(Schema.context, context)
        add(Schema.useControl, useControl)
        // The argument named provideMetadata fills the provideLogitsMetadata descriptor, so
        // renaming either side must keep this pairing.
        add(Schema.provideLogitsMetadata, provideMetadata)
        add(Schema.generateIndents, generateIndents)
    })

    public object Schema : JetTaskSchemaDescriptor {
        override val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        override val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")
        override val filepath: AttributeDescriptor.OptText = AttributeDescriptor.OptText("filepath")
        override val context: OptContext = OptContext("context")
        override val useControl: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("useControl")
        // The attribute key differs from the property name.
        override val provideLogitsMetadata: AttributeDescriptor.OptBool =
            AttributeDescriptor.OptBool("provideGenerationDetails")
        override val generateIndents: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("generateIndents")

        // The out projections let one list hold Text, OptText, OptContext and OptBool descriptors
        // together.
        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>> = listOf(
            prefix,
            suffix,
            filepath,
            context,
            useControl,
            provideLogitsMetadata,
            generateIndents,
        )

        // Export is not part of all, and default never adds it; it only re-exposes
        // CodeCompletionAttributes.metadata under this schema.
        public object Export {
            public val metadata: CodeCompleteMetadataAttr = CodeCompletionAttributes.metadata
        }
    }

    public object Alibaba : Hidden {
        override val tag: TaskTag = TaskTag("alibaba")
    }
}
