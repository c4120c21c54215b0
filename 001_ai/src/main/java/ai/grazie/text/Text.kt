package ai.grazie.text

import ai.grazie.text.exclusions.IExclusion
import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * A text [value] with the points where non-text content (markup or unknown) was cut out of it.
 */
@SafeJsExport
public class Text(public val value: String, public val exclusions: List<IExclusion> = emptyList()) {
    /**
     * Returns only the value; the exclusions do not appear in the string.
     */
    override fun toString(): String = value
}
