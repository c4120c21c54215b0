/*
 * Sealed serializable license root; JSON picks the concrete subtype by its "_type" field.
 */
package ai.grazie.license

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonClassDiscriminator

@SafeJsExport
@JsonClassDiscriminator("_type")
@Serializable
sealed class License : BaseLicense
