/*
 * Holds an exclusion at a text offset tagged with a kind, serializable and exported to JS, so
 * shared IExclusion logic can shift it with withOffset or clip it with restrictToRange.
 */
package ai.grazie.gec.model.request

import ai.grazie.text.exclusions.IExclusion
import ai.grazie.utils.EnumValueClassSerializer
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
@Deprecated("use the ai.grazie.text.exclusions package")
data class Exclusion(
  override val offset: Int,
  val kind: Kind
) : IExclusion {

  @Serializable(with = Kind.Serializer::class)
  enum class Kind {
    Unknown, Markup;

    // Names that match no constant are read as Unknown
    object Serializer : EnumValueClassSerializer<Kind>(
      "Exclusion",
      entries.toTypedArray(),
      fromName = { name -> entries.firstOrNull { it.name == name } ?: Unknown },
      toString = { it.name }
    )
  }

  /**
   * True for any name the serializer could not match.
   */
  override val isUnknown get() = kind == Kind.Unknown
  /**
   * copy keeps kind and replaces only offset.
   */
  override fun withOffset(offset: Int) = copy(offset = offset)
  /**
   * The nullable cast lets a null result pass through unchanged.
   */
  override fun restrictToRange(start: Int, end: Int): Exclusion? = super.restrictToRange(start, end) as Exclusion?
}
