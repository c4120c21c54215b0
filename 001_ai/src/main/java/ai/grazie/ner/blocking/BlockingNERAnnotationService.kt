/*
 * Declares a batch annotation service whose one-sentence and reannotation helpers all go through
 * annotate(List), so implementers need only that method. Reannotation keeps the text and
 * concatenates fresh annotations with the old ones, keeping duplicates. The companion supplies a
 * service that never annotates and an adapter for the multi-language interface.
 */
package ai.grazie.ner.blocking

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

interface BlockingNERAnnotationService {
  fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations>

  fun reannotate(sentences: List<SentenceWithNERAnnotations>): List<SentenceWithNERAnnotations> {
    return sentences.map {
      // Fresh annotations come first here, while the one-sentence overload puts the existing ones
      // first.
      SentenceWithNERAnnotations(it.text, annotate(it.text).annotations + it.annotations)
    }
  }

  fun annotate(sentence: String): SentenceWithNERAnnotations {
    return annotate(listOf(sentence)).single()
  }

  fun reannotate(sentence: SentenceWithNERAnnotations): SentenceWithNERAnnotations {
    return SentenceWithNERAnnotations(sentence.text, sentence.annotations + annotate(sentence.text).annotations)
  }

  companion object {
    val empty: BlockingNERAnnotationService = object : BlockingNERAnnotationService {
      override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> {
        return sentences.map { SentenceWithNERAnnotations(it, arrayOf()) }
      }
    }

    @JvmStatic
    fun of(service: BlockingMultiNERAnnotationService, language: Language): BlockingNERAnnotationService {
      // Returns one object of this interface type that holds both the multi-language service and
      // the language.
      return BlockingNERAnnotationServiceCompanionOfClosure(service, language)
    }
  }
}
