/*
 * Sealed, serializable root type for context values, exported to JS.
 */
package ai.grazie.ccmc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
sealed interface Context
