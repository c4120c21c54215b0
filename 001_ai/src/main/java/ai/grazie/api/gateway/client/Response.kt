/*
 * Serializable list of platform URLs, optionally grouped by provider key.
 */
package ai.grazie.api.gateway.client

import kotlinx.serialization.Serializable

/**
 * A missing providers field decodes to null.
 */
@Serializable
internal data class Response(
    val urls: List<PlatformUrl>,
    val providers: Map<String, List<PlatformUrl>>? = null,
)
