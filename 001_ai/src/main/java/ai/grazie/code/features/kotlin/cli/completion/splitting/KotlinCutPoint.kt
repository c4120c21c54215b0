/*
 * Turns a start and exclusive end offset in source text into a CutPoint, moving the end to a line
 * or block boundary and tagging the point with keyed data. offsetsToCutPoint calls
 * advanceBlockEnding for the end. That function may use advanceThroughWhiteSpacesAndBlockEndings
 * to stretch a cut over closing braces.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import kotlin.random.Random

fun offsetsToCutPoint(
  start: Int,
  endExclusive: Int,
  strategy: SplittingStrategy,
  endStrategy: SplittingEndStrategy,
  root: SyntaxNode,
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  rBraceCheck: Boolean = true
): CutPoint? {
  // An empty or inverted range gives null, which callers must handle.
  if (start >= endExclusive) return null

  return CutPoint(
    start,
    advanceBlockEnding(start, endExclusive, text, random, fastForwardNewlines, rBraceCheck),
    strategy
  ).apply {
    put(SPLITTING_END_STRATEGY_KEY, endStrategy)
    put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
    // The single-line flag tests start against the original end with trailing line breaks stepped
    // back over, not against the adjusted end.
    put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, endExclusive.advanceBackThroughLineBreaks(text), text))
  }
}

private fun advanceBlockEnding(
  start: Int,
  endExclusive: Int,
  text: String,
  random: Random,
  fastForwardNewlines: Boolean,
  rBraceCheck: Boolean
): Int {
  val endInclusive = endExclusive - 1
  return if (onTheSameLine(start, endInclusive, text)) {
    Documents.getCurrentLineEndExclusive(text, endInclusive, fastForwardNewlines)
      .advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines)
  }
  else {
    val prevLineEndExclusive = Documents.getCurrentLineEndExclusive(text, endInclusive, fastForwardNewlines)
    return if (rBraceCheck) {
      // The coin flip below is drawn only when a '}' follows, so the Random advances only in that
      // case.
      val firstNotWhiteSpace = prevLineEndExclusive.advanceThroughWhiteSpaces(text)
      // Randomly extend the cut over a following closing brace and any block endings after it
      return if (text.getOrNull(firstNotWhiteSpace) == '}' && random.nextBoolean()) {
        val nextLineEndExclusive = Documents.getCurrentLineEndExclusive(text, firstNotWhiteSpace + 1, fastForwardNewlines)
        // The cut then ends at the beginning of the line where the run of whitespace and '}' after
        // the brace's line stops; without fastForwardNewlines the line breaks before that point
        // are given back.
        Documents.getCurrentLineBeginning(text, nextLineEndExclusive.advanceThroughWhiteSpacesAndBlockEndings(text))
          .let { if (fastForwardNewlines) it else it.advanceBackThroughLineBreaks(text) }
      }
      else prevLineEndExclusive.advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines)
    }
    else prevLineEndExclusive.advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines)
  }
}

/**
 * For "x\n}\n }\ny" starting at index 1 this skips to 7, the 'y'; it returns text.length if only
 * whitespace and '}' remain.
 */
private fun Int.advanceThroughWhiteSpacesAndBlockEndings(text: String): Int {
  var i = this
  while(i < text.length && (text[i].isWhitespace() || text[i] == '}')) i++
  return i
}
