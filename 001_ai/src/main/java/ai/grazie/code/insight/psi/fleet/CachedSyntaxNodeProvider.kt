/*
 * Parses source text into syntax trees with a parser chosen by language, and caches each tree so
 * that repeated requests for the same text skip parsing. A path is first resolved to its language
 * and text, then passed to the text overload. That overload picks a parser and goes through the
 * cache.
 */
package ai.grazie.code.insight.psi.fleet

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.charsByPath
import ai.grazie.code.insight.psi.Parser
import ai.grazie.code.insight.psi.cancellationProvider
import ai.solromex.rag.base.files.DocumentProvider

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine

import fleet.com.jetbrains.lang.syntax.SyntaxNode

import java.util.concurrent.TimeUnit

import kotlin.coroutines.coroutineContext

import kotlinx.coroutines.job

class CachedSyntaxNodeProvider<Path : Any>(
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, *>,
    private val psiParsers: Map<Language, () -> Parser>,
    cacheMaxSize: Long = 10_000,
) : SyntaxNodeProvider<Path> {
    /**
     * Entries are dropped ten minutes after they are written, and the cache holds at most
     * cacheMaxSize of them.
     */
    private val cache: Cache<Pair<Language, String>, SyntaxNode> = Caffeine.newBuilder()
        .expireAfterWrite(10, TimeUnit.MINUTES)
        .maximumSize(cacheMaxSize)
        .build()

    override suspend fun parse(path: Path): SyntaxNode {
        val language = languageProvider.language(path)
        val codeAsText = documentProvider.charsByPath(path)
            ?: error("Failed to retrieve text for the given path: $path")

        // A path with no known language is parsed as Language.Unknown, which fails unless the
        // parser map has an entry for it.
        return parse(codeAsText, language ?: Language.Unknown)
    }

    override suspend fun parse(charSequence: CharSequence, language: Language): SyntaxNode {
        // A new parser is made from its factory on every call, even when the tree is then served
        // from the cache.
        val parser = psiParsers[language]?.invoke()
            ?: error("Failed to find parser for the given language: $language")

        return cacheSyntaxNode(parser, charSequence, language)
    }

    private suspend fun cacheSyntaxNode(
        parser: Parser,
        charSequence: CharSequence,
        language: Language,
    ): SyntaxNode {
        // The key is the language together with the full text.
        val key = language to charSequence.toString()
        // Ties the parse to the calling coroutine's job, so the parse can be cancelled along with
        // it.
        val cancellationProvider = coroutineContext.job.cancellationProvider()

        // The parser runs only on a cache miss, and its result is stored and returned.
        return cache.get(key) { parser.parse(charSequence, cancellationProvider) }
    }
}
