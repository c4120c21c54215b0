/*
 * Pairs a sentence with labeled text ranges and is serializable and exported to JS. Kotlin arrays
 * compare by identity, so equals and hashCode are overridden to compare annotation contents. This
 * keeps two results with equal annotations equal.
 */
package ai.grazie.ner.model

import ai.grazie.text.TextRange
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@Serializable
@SafeJsExport
data class SentenceWithNERAnnotations(val text: String, val annotations: Array<Annotation>) {
  @Serializable
  data class Annotation(val range: TextRange, val label: Label) {
    enum class Label {
      ORGANIZATION,
      PERSON,
      NICKNAME,
      MONEY,
      EMAIL,
      URL,
      IP,
      FILE,
      BINARY,
      UUID,
      GEO_POLITICAL_ENTITY,
      LOCATION,
      NATIONALITY_OR_GROUP,
      LANGUAGE,
      MISC,
      CARDINAL,
      DATE,
      EVENT,
      FACILITY,
      LAW,
      ORDINAL,
      PERCENT,
      PRODUCT,
      QUANTITY,
      TIME,
      WORK_OF_ART
    }
  }

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    // Requires the exact same runtime class, so subclasses never compare equal.
    if (javaClass != other?.javaClass) return false

    other as SentenceWithNERAnnotations

    if (text != other.text) return false
    if (!annotations.contentEquals(other.annotations)) return false

    return true
  }

  override fun hashCode(): Int {
    var result = text.hashCode()
    // contentHashCode matches contentEquals, so objects that are equal always hash the same.
    result = 31 * result + annotations.contentHashCode()
    return result
  }

  companion object {
    /**
     * Gives one result with no annotations for each input string, in the same order.
     */
    fun empty(sentences: Array<String>): Array<SentenceWithNERAnnotations> {
      return sentences.map { SentenceWithNERAnnotations(it, arrayOf()) }.toTypedArray()
    }
  }
}
