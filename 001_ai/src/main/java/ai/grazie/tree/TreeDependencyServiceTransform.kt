/*
 * Adapts suspending tree-dependency parsers into blocking ones, so callers without coroutines can
 * parse sentences. Each overload returns an anonymous wrapper whose parse call starts runBlocking
 * on a coroutine context and returns the suspending service's result unchanged. Overloads without
 * a context use Dispatchers.Default.
 */
package ai.grazie.tree

import ai.grazie.nlp.langs.Language
import ai.grazie.tree.blocking.BlockingMultiTreeDependencyService
import ai.grazie.tree.blocking.BlockingTreeDependencyService
import ai.grazie.tree.model.SentenceWithTreeDependencies
import ai.grazie.tree.suspendable.SuspendableMultiTreeDependencyService
import ai.grazie.tree.suspendable.SuspendableTreeDependencyService
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * Transform: makes a blocking [BlockingTreeDependencyService] from given [SuspendableTreeDependencyService].
 */
object TreeDependencyServiceTransform {
  /**
   * Delegates to the context overload below, so the wrapped coroutine runs on Dispatchers.Default
   * while the caller's thread waits.
   */
  @JvmStatic
  fun blocking(service: SuspendableMultiTreeDependencyService): BlockingMultiTreeDependencyService = blocking(service, Dispatchers.Default)

  @JvmStatic
  fun blocking(service: SuspendableMultiTreeDependencyService, context: CoroutineContext): BlockingMultiTreeDependencyService =
    object : BlockingMultiTreeDependencyService {
      override fun parse(language: Language, sentences: List<String>): List<SentenceWithTreeDependencies> =
        runBlocking(context) {
          service.parse(language, sentences)
        }
    }

  @JvmStatic
  fun blocking(language: Language, service: SuspendableMultiTreeDependencyService): BlockingTreeDependencyService =
    blocking(language, service, Dispatchers.Default)

  /**
   * Fixes the language when the wrapper is built, so a multi-language service becomes a
   * single-language one whose parse always passes that language.
   */
  @JvmStatic
  fun blocking(language: Language, service: SuspendableMultiTreeDependencyService, context: CoroutineContext): BlockingTreeDependencyService =
    object : BlockingTreeDependencyService {
      override fun parse(sentences: List<String>): List<SentenceWithTreeDependencies> =
        runBlocking(context) {
          service.parse(language, sentences)
        }
    }

  @JvmStatic
  fun blocking(service: SuspendableTreeDependencyService): BlockingTreeDependencyService = blocking(service, Dispatchers.Default)

  @JvmStatic
  fun blocking(service: SuspendableTreeDependencyService, context: CoroutineContext): BlockingTreeDependencyService =
    object : BlockingTreeDependencyService {
      override fun parse(sentences: List<String>): List<SentenceWithTreeDependencies> {
        // Same blocking bridge as above, but the single-language service takes no language
        // argument.
        return runBlocking(context) {
          service.parse(sentences)
        }
      }
    }
}
