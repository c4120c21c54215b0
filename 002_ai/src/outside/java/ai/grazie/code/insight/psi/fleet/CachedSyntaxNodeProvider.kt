/*
 * Parses a document, found by path or given as text, into a syntax tree and reuses results from a
 * bounded, time-expiring cache. The path overload resolves the language and text, then calls the
 * text overload. That overload builds a parser from the factory map and checks the cache. Callers
 * asking for the same language and text within the expiry window get the same tree instance.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.cancellationProvider

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.job

class CachedSyntaxNodeProvider<Path>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val psiParsers: Map<Language, () -> Parser>,
    cacheMaxSize: Long = 10_000
) : SyntaxNodeProvider<Path> {
    // Keyed by language and text; keys are compared by value, so no weak (identity) keys
    private val cache: Cache<Pair<Language, String>, SyntaxNode> = Caffeine.newBuilder()
        .expireAfterWrite(10, TimeUnit.MINUTES)
        .maximumSize(cacheMaxSize)
        .build()

    override suspend fun parse(path: Path): SyntaxNode {
        val pathLanguage = languageProvider.language(path)
        // A missing document throws IllegalStateException instead of returning null.
        return Documents.charsByPath(documentProvider, path)?.let {
            parse(it, pathLanguage)
        } ?: error("Failed to retrieve text for the given path: $path")
    }

    override suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode {
        val parserConstructor = checkNotNull(psiParsers[language]) {
            "Failed to find parser for the given language: $language"
        }
        // The parser factory runs on every call, even when the cache supplies the result.
        return cacheSyntaxNode(parserConstructor(), charSequence, language)
    }

    private suspend fun cacheSyntaxNode(parser: Parser, charSequence: CharSequence, language: Language): SyntaxNode {
        // The key is the language together with the full text.
        val key = language to charSequence.toString()
        // Cancellation is taken from the current job here because the cache loader below is not a
        // suspending lambda.
        val cancellation = currentCoroutineContext().job.cancellationProvider()
        // On a miss, the parser runs inside Caffeine's loader, and other callers for the same key
        // block until it finishes.
        return cache.get(key) {
            parser.parse(charSequence, cancellation)
        }
    }
}
