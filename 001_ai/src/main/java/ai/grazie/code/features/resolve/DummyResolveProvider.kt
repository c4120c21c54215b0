package ai.grazie.code.features.resolve

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.insight.model.DefinitionsProvider
import ai.grazie.code.insight.model.LocalResolveProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map

/**
 * Dummy resolve provider that can be used as a last resort.
 *
 * It uses a text substring extract to roughly acquire the identifier at the referenced offset,
 * asks the first applicable [LocalResolveProvider] and otherwise falls back to [DefinitionsProvider],
 * keeping only definitions in the queried languages.
 */
public class DummyResolveProvider<Path, Document>(
    private val definitionsProvider: DefinitionsProvider<SourcePosition<Path>>,
    private val localResolveProviders: List<LocalResolveProvider<Path, Long>>,
    private val languageProvider: LanguageProvider<Path>,
    private val documentProvider: DocumentProvider<Path, Document>,
    private val queriedLanguages: LanguageSet = LanguageSet.Any,
) : ResolveProvider<Path, Long> {

    /**
     * Always applicable, so this provider can serve as the last resort after more precise
     * providers.
     */
    override suspend fun isApplicable(path: Path): Boolean {
        return true
    }

    override suspend fun resolve(
        path: Path,
        reference: Long,
    ): Flow<SourcePosition<Path>> {
        val documentText = documentProvider.textByPath(path) ?: return emptyFlow()
        // The Long reference is used as a character offset into the document text; a
        // non-identifier character there yields no results.
        val identifierName = extractIdentifierAtOffset(documentText, reference.toInt()) ?: return emptyFlow()

        // Only the first applicable local provider is consulted; its non-empty result wins over
        // global definitions.
        val localDefinitions = localResolveProviders.firstOrNull { it.isApplicable(path) }
            ?.resolve(path, reference).orEmpty()
        // Local results are returned as-is, without the queriedLanguages filter.
        if (localDefinitions.isNotEmpty()) return localDefinitions.asFlow()

        // Definitions are matched by name only, so every same-named definition in a queried
        // language is returned.
        return definitionsProvider.getDefinitions(identifierName)
            .map { SourcePosition(it.path, it.offset) }
            .filter { queriedLanguages.contains(languageProvider.language(it.path) ?: Language.Unknown) }
    }

    private fun extractIdentifierAtOffset(text: String, offset: Int): String? {
        var start = offset
        var end = offset

        // start ends on the character before the identifier (or -1 at the beginning of the text)
        while (start >= 0 && start < text.length && Character.isJavaIdentifierPart(text[start])) {
            start--
        }
        while (end < text.length && Character.isJavaIdentifierPart(text[end])) {
            end++
        }

        // A non-identifier character at the offset leaves start == end. For "foo.bar" at offset 5,
        // start stops at 3 and end at 7, giving "bar".
        return if (start < end) {
            text.substring(start + 1, end).takeIf { it.isNotBlank() }
        } else {
            null
        }
    }
}
