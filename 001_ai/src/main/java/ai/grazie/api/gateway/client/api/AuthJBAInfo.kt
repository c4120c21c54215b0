/*
 * Serializable pair of a user state and a token string.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.model.auth.GrazieUserState
import kotlinx.serialization.Serializable

@Serializable
data class AuthJBAInfo(
    val userState: GrazieUserState,
    val token: String
)
