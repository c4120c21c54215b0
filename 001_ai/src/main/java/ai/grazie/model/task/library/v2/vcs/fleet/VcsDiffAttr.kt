package ai.grazie.model.task.library.v2.vcs.fleet

import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer

/** The diffs of a change, one text per file. */
public class VcsDiffAttr(fqdn: String) : AttributeDescriptor.Json<List<String>>(fqdn, ListSerializer(String.serializer()))
