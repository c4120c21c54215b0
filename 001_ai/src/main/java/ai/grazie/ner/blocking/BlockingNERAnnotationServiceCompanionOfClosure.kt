/*
 * Adapts a multi-language NER service to the one-language interface by passing the stored language
 * to every `annotate` call; the sentence list goes through untouched.
 */
package ai.grazie.ner.blocking

import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.nlp.langs.Language

/** The multi-language [service] fixed to [language]. */
internal class BlockingNERAnnotationServiceCompanionOfClosure(
    private val service: BlockingMultiNERAnnotationService,
    private val language: Language,
) : BlockingNERAnnotationService {
    override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> = service.annotate(language, sentences)
}
