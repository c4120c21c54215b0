package ai.grazie.code.features.kotlin.completion.context

// Searches a single file for any declaration matching the given pattern.
internal class KotlinImportsResolverResolveClosure2x1<Path>(
    private val resolver: KotlinImportsResolver<Path>,
    private val anyDeclarationPattern: Regex,
) : suspend (Path) -> Any? {
    /**
     * Passes false as the third searchIn argument; the result is returned as Any?.
     */
    override suspend fun invoke(path: Path): Any? =
        resolver.textSearchProviderRegex.searchIn(path, anyDeclarationPattern, false)
}
