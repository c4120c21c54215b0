/*
 * Holds a string together with exclusion points, each an offset marked as markup or unknown, and
 * keeps those offsets aligned as the text is stubbed, sliced, trimmed, spliced or joined. Slicing
 * and splicing build new instances through of and concat. Splicing is subSequence pieces passed to
 * concat, which shifts each piece's offsets to its position in the joined string.
 */
package ai.grazie.text.exclusions

import ai.grazie.text.Text
import ai.grazie.text.TextRange
import ai.grazie.utils.multiplatform.SafeJsExport

@SafeJsExport
interface TextWithExclusions {
  val text: String
  val exclusions: List<Exclusion>

  /**
   * Returns null when there are no exclusions, so callers can tell an unchanged text from a
   * stubbed one.
   */
  fun stubExclusions(): String? = if (this.exclusions.isEmpty()) null else this.replaceExclusions(forMarkup = '"', forUnknown = 'X')

  fun replaceExclusions(forMarkup: Char, forUnknown: Char): String {
    val stubbed = StringBuilder(this.text)
    // Sorting first makes idx the count of stubs already inserted, which is how far this offset
    // has shifted; e.g. abc with markup exclusions at 1 and 2 becomes a"bc, then gets a stub at 3
    // for a"b"c.
    this.exclusions.sortedBy { it.offset }.forEachIndexed { idx, exclusion ->
      stubbed.insert(exclusion.offset + idx, if (exclusion.kind == Exclusion.Kind.Markup) forMarkup else forUnknown)
    }
    return stubbed.toString()
  }

  fun stubbedToOriginal(range: TextRange): TextRange {
    // Every stub character inserted before the offset shifts it by one
    fun toOriginal(offsetInStubbed: Int): Int {
      var result = offsetInStubbed
      // E.g. with exclusions at 1 and 2, stubbed offset 4 (the c in a"b"c) drops to 3, then to 2,
      // the c in abc.
      for (offset in exclusions.map { it.offset }.sorted()) {
        if (offset >= result) break
        result--
      }
      return result
    }

    return TextRange(toOriginal(range.start), toOriginal(range.endExclusive))
  }

  fun subSequence(start: Int, endExclusive: Int): TextWithExclusions {
    // The full range returns this same instance rather than a copy.
    if (start == 0 && endExclusive == text.length) {
      return this
    }

    // Each exclusion goes through restrictToRange, and those that give null are dropped.
    return of(
      text.substring(start, endExclusive),
      exclusions = exclusions.mapNotNull { it.restrictToRange(start, endExclusive) }
    )
  }

  fun trim(): TextWithExclusions {
    val trimmedText = text.trim()
    var start = text.indexOf(trimmedText)
    var end = start + trimmedText.length
    if (exclusions.isNotEmpty()) {
      // The range is widened to the first and last exclusion offsets in list order, so trimming
      // keeps them.
      start = minOf(start, exclusions.first().offset)
      end = maxOf(end, exclusions.last().offset)
    }
    return subSequence(start, end)
  }

  /**
   * The replacement's exclusion offsets end up shifted by start, since concat places it after the
   * first slice.
   */
  fun replace(start: Int, endExclusive: Int, replacement: TextWithExclusions) = concat(
    subSequence(0, start),
    replacement,
    subSequence(endExclusive, text.length)
  )

  companion object {
    @JvmStatic
    @JvmOverloads
    fun of(text: String, exclusions: List<Exclusion> = listOf()): TextWithExclusions {
      val originalText = text
      val originalExclusions = exclusions
      // The object stores the given list as it is, and every default method above works on it.
      return object : TextWithExclusions {
        override val text: String = originalText
        override val exclusions: List<Exclusion> = originalExclusions
      }
    }

    // Each exclusion from the Text becomes Unknown when isUnknown is set and Markup otherwise.
    @JvmStatic
    fun of(text: Text): TextWithExclusions = of(text.value, getExclusions(text).map { e ->
      Exclusion(e.offset, if (e.isUnknown) Exclusion.Kind.Unknown else Exclusion.Kind.Markup)
    })

    @JvmStatic
    fun concat(vararg texts: TextWithExclusions): TextWithExclusions {
      val sb = StringBuilder()
      val exclusions = arrayListOf<Exclusion>()
      for (text in texts) {
        for (e in text.exclusions) {
          // sb.length is the combined length of the earlier parts, which is where this part
          // begins.
          val shifted = e.withOffset(e.offset + sb.length)
          // When a part's exclusion at its end and the next part's at its start shift to equal
          // values, only one is kept.
          if (shifted != exclusions.lastOrNull()) {
            exclusions.add(shifted)
          }
        }
        sb.append(text.text)
      }

      return of(sb.toString(), exclusions)
    }
  }
}
