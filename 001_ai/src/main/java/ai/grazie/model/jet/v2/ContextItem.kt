/*
 * Serializable holder of a context item's type, file path and content, convertible to the
 * same-named class in the parent package.
 */
package ai.grazie.model.jet.v2

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Deprecated(message = "in favour of generated models, since 08 Jan 2025")
@Serializable
@SafeJsExport
class ContextItem(val type: String, val filepath: String, val content: String) {
    /**
     * Passes the three fields positionally, so their order must match that constructor's
     * parameters.
     */
    fun toItemV1(): ai.grazie.model.jet.ContextItem {
        return ai.grazie.model.jet.ContextItem(type, filepath, content)
    }
}
