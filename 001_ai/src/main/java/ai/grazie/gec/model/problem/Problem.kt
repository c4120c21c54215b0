package ai.grazie.gec.model.problem

import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.text.TextRange
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A mistake found by [service] at [highlight], explained by [message]; each of [replacements] is
 * one way to fix it.
 */
@SafeJsExport
@Serializable
public data class Problem(
    val message: String,
    val highlight: TextRange,
    val replacements: List<Replacement>,
    val service: CorrectionServiceType,
) {
    /**
     * Puts [text] in place of [range]; the range may be wider than the highlight, e.g. to take
     * the space before a removed word too.
     */
    @Serializable
    public data class Replacement(val range: TextRange, val text: String)
}
