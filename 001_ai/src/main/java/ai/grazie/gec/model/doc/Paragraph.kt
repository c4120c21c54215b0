package ai.grazie.gec.model.doc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * One paragraph of a document sent for correction as a whole.
 */
@SafeJsExport
@Serializable
public data class Paragraph(val text: String)
