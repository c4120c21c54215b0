package ai.grazie.model.auth

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * Where a signed-in account stands with the service: not yet registered, registered, or blocked.
 */
@SafeJsExport
@Serializable
public enum class GrazieUserState {
    /**
     * The constants are written by name, so renaming one breaks values already stored or sent.
     */
    Unregistered, Registered, Blocked
}
