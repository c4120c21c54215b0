package ai.grazie.model.task.library.code.attributes

import ai.grazie.model.jet.Context
import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.json.JsonObject

/** An optional code context. */
public class OptContext(fqdn: String) : AttributeDescriptor.Json<Context>(fqdn, Context.serializer())

/** The generation details a completion task reports back, as a JSON object. */
public class CodeCompleteMetadataAttr(fqdn: String) : AttributeDescriptor.Json<JsonObject>(fqdn, JsonObject.serializer())

/**
 * Attributes shared by the code completion tasks.
 */
public object CodeCompletionAttributes {
    /** The generation details of a completion, sent when they were asked for. */
    public val metadata: CodeCompleteMetadataAttr = CodeCompleteMetadataAttr("metadata")
}
