package ai.grazie.code.features.kotlin.completion.context

import ai.grazie.code.files.model.search.TextMatch
import kotlinx.coroutines.flow.Flow
// Searches a single file for any declaration matching the given pattern.
internal class KotlinImportsResolverResolveClosure2x1<Path>(
    private val resolver: KotlinImportsResolver<Path>,
    private val anyDeclarationPattern: Regex,
) : suspend (Path) -> Flow<TextMatch<Path>> {
    /**
     * Passes false as the third searchIn argument.
     */
    override suspend fun invoke(path: Path): Flow<TextMatch<Path>> =
        resolver.textSearchProviderRegex.searchIn(path, anyDeclarationPattern, false)
}
