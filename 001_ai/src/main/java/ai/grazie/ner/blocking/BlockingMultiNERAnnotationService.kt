/*
 * Declares batch annotation of sentences in a caller-given language, plus a one-sentence shortcut.
 */
package ai.grazie.ner.blocking

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

interface BlockingMultiNERAnnotationService {
  fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations>

  fun annotate(language: Language, sentence: String): SentenceWithNERAnnotations {
    // single() throws unless the batch returns exactly one result.
    return annotate(language, listOf(sentence)).single()
  }
}
