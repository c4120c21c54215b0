/*
 * Holds the name and version fields that GrazieAgent's serializer reads and writes.
 */
package ai.grazie.model.auth

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public open class GrazieAgentBase(
    val name: String,
    val version: String,
)
