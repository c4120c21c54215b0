/*
 * Builds calls of the multi-line code completion task: default turns its arguments into
 * TaskParameters under the Schema descriptors and tags the call with the default variant. Schema
 * fixes the wire name of each parameter and lists them in all, so a parameter added to default
 * needs a descriptor here and an entry in all.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.jet.Context
import ai.grazie.model.task.exec.TaskCall
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.id.TaskName
import ai.grazie.model.task.id.TaskNameDescriptor
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.model.task.library.v2.Default
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * Multi-line code completion (all) from the text before and after the caret, with optional file path and context.
 */
@SafeJsExport
public object CodeMultiLineJetAllCompleteTask : TaskNameDescriptor {
    override val name: TaskName = TaskName("code-multi-line-jet-all-complete")

    public fun default(
        prefix: String,
        suffix: String,
        filepath: String? = null,
        context: Context? = null,
        useControl: Boolean? = null,
        provideMetadata: Boolean = false,
        generateIndents: Boolean? = null,
    ): TaskCall = TaskCall(name.tag(Default.tag), TaskParameters.build {
        // Optional arguments left null are dropped by the builder, so the call carries only the
        // keys that were given.
        add(Schema.prefix, prefix)
        add(Schema.suffix, suffix)
        add(Schema.filepath, filepath)
        add(Schema.context, context)
        add(Schema.useControl, useControl)
        // provideMetadata is never null, so this key is always sent, false by default, under the
        // name provideGenerationDetails.
        add(Schema.provideLogitsMetadata, provideMetadata)
        add(Schema.generateIndents, generateIndents)
    })

    public object Schema : JetTaskSchemaDescriptor {
        override val prefix: AttributeDescriptor.Text = AttributeDescriptor.Text("prefix")
        override val suffix: AttributeDescriptor.Text = AttributeDescriptor.Text("suffix")
        override val filepath: AttributeDescriptor.OptText = AttributeDescriptor.OptText("filepath")
        override val context: OptContext = OptContext("context")
        override val useControl: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("useControl")
        // The Kotlin name differs from the wire name; the key that is sent is the string here.
        override val provideLogitsMetadata: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("provideGenerationDetails")
        override val generateIndents: AttributeDescriptor.OptBool = AttributeDescriptor.OptBool("generateIndents")

        override val all: List<AttributeDescriptor<out Attributes.Key, out Attributes.Value, out Any?>> =
            listOf(prefix, suffix, filepath, context, useControl, provideLogitsMetadata, generateIndents)
    }
}
