/*
 * Runs every annotator over each sentence in list order and concatenates their results, so
 * annotations from earlier annotators come first and overlaps are kept.
 */
package ai.grazie.ner.chain

import ai.grazie.ner.blocking.BlockingNERAnnotationService
import ai.grazie.ner.model.SentenceWithNERAnnotations

class ChainedNERAnnotationService(private val annotators: List<BlockingNERAnnotationService>) : BlockingNERAnnotationService {
  override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> {
    return sentences.map { sentence ->
      var annotations = SentenceWithNERAnnotations(sentence, arrayOf())

      for (annotator in annotators) {
        // Each annotator is called once per sentence, not once with the whole batch.
        annotations = annotations.copy(annotations = annotations.annotations + annotator.annotate(sentence).annotations)
      }

      annotations
    }
  }
}
