/*
 * Adapts suspendable NER annotation services to blocking ones by running each annotate call inside
 * runBlocking on a given coroutine context, which defaults to Dispatchers.Default. A
 * multi-language service can become a blocking multi-language service, or be bound to one language
 * so callers pass only sentences. Each wrapper keeps its service and blocks the calling thread
 * until the suspend call returns.
 */
package ai.grazie.ner

import ai.grazie.ner.blocking.BlockingMultiNERAnnotationService
import ai.grazie.ner.blocking.BlockingNERAnnotationService
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.suspendable.SuspendableMultiNERAnnotationService
import ai.grazie.ner.suspendable.SuspendableNERAnnotationService
import ai.grazie.nlp.langs.Language
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

object NERAnnotationServiceTransform {

    @JvmStatic
    @JvmOverloads
    fun blocking(
        service: SuspendableMultiNERAnnotationService, context: CoroutineContext = Dispatchers.Default
    ): BlockingMultiNERAnnotationService = object : BlockingMultiNERAnnotationService {
        // The calling thread waits until the suspend annotate finishes, and its list is returned
        // unchanged.
        override fun annotate(language: Language, sentences: List<String>): List<SentenceWithNERAnnotations> = runBlocking(context) {
            service.annotate(language, sentences)
        }
    }

    @JvmStatic
    @JvmOverloads
    fun blocking(
        service: SuspendableNERAnnotationService, context: CoroutineContext = Dispatchers.Default
    ): BlockingNERAnnotationService = object : BlockingNERAnnotationService {
        override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> = runBlocking(context) {
            service.annotate(sentences)
        }
    }

    /**
     * The language is captured once and passed to every annotate call.
     */
    @JvmStatic
    @JvmOverloads
    fun blocking(
        language: Language, service: SuspendableMultiNERAnnotationService, context: CoroutineContext = Dispatchers.Default
    ): BlockingNERAnnotationService = object : BlockingNERAnnotationService {
        override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> = runBlocking(context) {
            service.annotate(language, sentences)
        }
    }

    /**
     * Behaves like the overload above; only the parameter order differs.
     */
    @JvmStatic
    @JvmOverloads
    fun blocking(
        service: SuspendableMultiNERAnnotationService, language: Language, context: CoroutineContext = Dispatchers.Default
    ): BlockingNERAnnotationService = object : BlockingNERAnnotationService {
        override fun annotate(sentences: List<String>): List<SentenceWithNERAnnotations> = runBlocking(context) {
            service.annotate(language, sentences)
        }
    }
}
