package fleet.com.intellij.lang.javascript.psi.jsdoc

/** Represents possibly large collection of {@link CharSequence} comparable with {@link Character#toLowerCase(int)} */
fun interface CharSequenceContainer {
  /**
   * Matching ignores letter case.
   */
  fun contains(seq: CharSequence): Boolean
}
