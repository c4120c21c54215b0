/*
 * Hands out one block-statement element type per JavaScript dialect and async/generator flag pair,
 * building a JSBlockStatementLazyElementType on first request and caching it in a shared
 * concurrent map; registerAll prefills all four flag combinations for each registered dialect.
 */
package fleet.com.intellij.lang.javascript.types

import fleet.com.intellij.lang.Language
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.psi.tree.IElementType
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

class JSBlockStatementElementTypeFactory {
    companion object {
        private val types: ConcurrentMap<JSBlockStatementElementTypeKey, IElementType> = ConcurrentHashMap()

        fun getBlockStatementElementType(
            language: JSLanguageDialect,
            isAsyncContext: Boolean,
            isGeneratorContext: Boolean,
        ): IElementType {
            val key = JSBlockStatementElementTypeKey(language, isAsyncContext, isGeneratorContext)
            // ConcurrentHashMap runs this builder at most once per key, so concurrent callers with
            // equal arguments all receive the same instance.
            return types.computeIfAbsent(key) {
                JSBlockStatementLazyElementType(it.language, it.isAsyncContext, it.isGeneratorContext)
            }
        }

        fun registerAll() {
            for (language in Language.getRegisteredLanguages()) {
                if (language is JSLanguageDialect) {
                    getBlockStatementElementType(language, false, false)
                    getBlockStatementElementType(language, false, true)
                    getBlockStatementElementType(language, true, false)
                    getBlockStatementElementType(language, true, true)
                }
            }
        }
    }

    /**
     * Data class equality over all three fields makes equal argument triples land on one cached
     * entry.
     */
    private data class JSBlockStatementElementTypeKey(
        val language: JSLanguageDialect,
        val isAsyncContext: Boolean,
        val isGeneratorContext: Boolean,
    )
}
