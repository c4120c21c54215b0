package ai.grazie.nlc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * What a natural-language completion knows about the document it completes; each kind is written
 * with its serial name as the type discriminator.
 */
@SafeJsExport
@Serializable
sealed interface CompletionContext
