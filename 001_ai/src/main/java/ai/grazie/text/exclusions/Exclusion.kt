package ai.grazie.text.exclusions

import ai.grazie.text.Text
import ai.grazie.utils.EnumValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A point at [offset] in a text where content that is not text was cut out.
 */
public interface IExclusion {
    /**
     * A character offset in the text of the owning Text or sentence.
     */
    public val offset: Int

    /** Whether the cut-out content is of an unknown kind (else it is markup). */
    public val isUnknown: Boolean

    /**
     * Returns a copy at the new offset; the receiver is left unchanged.
     */
    public fun withOffset(offset: Int): IExclusion

    /** This point relative to the range [start]..[end] (both ends included), or null when it lies outside. */
    public fun restrictToRange(start: Int, end: Int): IExclusion? = if (offset in start..end) withOffset(offset - start) else null
}

/**
 * A cut-out point with its [kind].
 */
@SafeJsExport
@Serializable
public data class Exclusion(override val offset: Int, val kind: Kind) : IExclusion {
    @Serializable(with = Kind.Serializer::class)
    public enum class Kind {
        Unknown, Markup;

        // Names that match no constant are read as Unknown
        public object Serializer : EnumValueClassSerializer<Kind>(
            "ai.grazie.text.exclusions.Exclusion.Kind",
            entries.toTypedArray(),
            fromName = { name -> entries.firstOrNull { it.name == name } ?: Unknown },
            toString = { it.name },
        )
    }

    /**
     * Only the kind decides this flag.
     */
    override val isUnknown: Boolean get() = kind == Kind.Unknown

    /**
     * copy keeps the kind, so a moved point stays the same kind.
     */
    override fun withOffset(offset: Int): Exclusion = copy(offset = offset)

    /**
     * The cast holds because withOffset here always returns an Exclusion. For range 3..7, offset 5
     * gives 2, offset 7 gives 4 and offset 8 gives null.
     */
    override fun restrictToRange(start: Int, end: Int): Exclusion? = super.restrictToRange(start, end) as Exclusion?
}

/**
 * A sentence [text] with its cut-out points.
 */
@SafeJsExport
@Serializable
public data class SentenceWithExclusions(override val text: String, override val exclusions: List<Exclusion> = emptyList()) : TextWithExclusions

/** The cut-out points of [text]. */
public fun getExclusions(text: Text): List<IExclusion> = text.exclusions
