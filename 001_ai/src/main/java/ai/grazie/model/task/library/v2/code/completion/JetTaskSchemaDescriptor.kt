/*
 * Declares the seven descriptors every Jet completion schema exposes, so callers can read prefix,
 * suffix, path, context and the three flags from any implementing schema the same way.
 */
package ai.grazie.model.task.library.v2.code.completion

import ai.grazie.model.task.id.TaskSchemaDescriptor
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor

/**
 * The parameters the code completion tasks share.
 */
public interface JetTaskSchemaDescriptor : TaskSchemaDescriptor {
    public val prefix: AttributeDescriptor.Text
    public val suffix: AttributeDescriptor.Text
    public val filepath: AttributeDescriptor.OptText
    public val context: OptContext
    public val useControl: AttributeDescriptor.OptBool
    public val provideLogitsMetadata: AttributeDescriptor.OptBool
    public val generateIndents: AttributeDescriptor.OptBool
}
