package ai.grazie.model.auth

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A product and the lower-case names of the agents (clients) it ships as.
 */
@SafeJsExport
@Serializable
public data class GrazieProduct(val name: String, val agents: Set<String>)
