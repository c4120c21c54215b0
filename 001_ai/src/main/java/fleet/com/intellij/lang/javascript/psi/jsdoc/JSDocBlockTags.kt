/*
 * Helpers for case-insensitive matching of tag names: one strips dashes from a sequence, one
 * builds a read-only case-insensitive set, and one builds a CharSequenceContainer whose lookup
 * strategy depends on the collection size.
 */
package fleet.com.intellij.lang.javascript.psi.jsdoc

import fleet.com.intellij.util.containers.CollectionFactory
import it.unimi.dsi.fastutil.ints.IntOpenHashSet
import java.util.Collections

const val JS_BLOCK_TAGS_VERSION = 1

/** Removes all dashes from the sequence. */
fun CharSequence.noDash(): CharSequence {
  // A sequence without dashes is returned as is; otherwise the pieces between dashes are copied,
  // so "a-b-c" appends "a", "b", then the tail "c" to give "abc".
  var dash = indexOf('-')
  if (dash < 0) return this
  val result = StringBuilder()
  var pos = 0
  while (dash >= 0) {
    result.append(this, pos, dash)
    pos = dash + 1
    dash = indexOf('-', pos)
  }
  result.append(this, pos, length)
  return result
}

fun Collection<String>.toCaseInsensitiveCharSequenceSet(): Set<CharSequence> =
  CollectionFactory.createCharSequenceSet(false, size)
    .apply { addAll(this@toCaseInsensitiveCharSequenceSet) }
    .let { Collections.unmodifiableSet(it) }

fun Collection<String>.toCaseInsensitiveCharSequenceContainer(): CharSequenceContainer =
  when {
    isEmpty() -> CharSequenceContainer { false }
    size == 1 -> {
      val theOnly = first()
      CharSequenceContainer { seq -> seq.contentEquals(theOnly, true) }
    }
    // Two to four strings are scanned linearly, comparing ignoring case, instead of building a
    // set.
    size < 5 -> CharSequenceContainer { seq -> any { seq.contentEquals(it, true) } }
    else -> {
      val set: MutableSet<CharSequence> = CollectionFactory.createCharSequenceSet(false, size)
      set.addAll(this)
      // quick rejection by the lower-cased first letter before the set lookup
      val firstLetters = set.mapTo(IntOpenHashSet()) { it[0].lowercaseChar().code }
      CharSequenceContainer {
        // The emptiness check guards the read of the first character.
        it.isNotEmpty() && firstLetters.contains(it[0].lowercaseChar().code) && set.contains(it)
      }
    }
  }
