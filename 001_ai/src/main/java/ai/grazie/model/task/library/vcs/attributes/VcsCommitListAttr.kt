@file:Suppress("DEPRECATION")

package ai.grazie.model.task.library.vcs.attributes

import ai.grazie.model.task.library.vcs.VcsCommit
import ai.grazie.utils.attributes.AttributeDescriptor
import kotlinx.serialization.builtins.ListSerializer

/** A list of commits. */
public class VcsCommitListAttr(fqdn: String) : AttributeDescriptor.Json<List<VcsCommit>>(fqdn, ListSerializer(VcsCommit.serializer()))
