/*
 * Presents several symbol collectors as one, concatenating in list order the symbols of each
 * collector applicable to the path.
 */
package ai.grazie.code.insight.model

class ComposedSymbolCollector<Path>(
    private val providers: List<SymbolCollector<Path>>
) : SymbolCollector<Path> {
    constructor(vararg providers: SymbolCollector<Path>) : this(providers.toList())

    override suspend fun isApplicable(path: Path) = providers.any { it.isApplicable(path) }

    override suspend fun collectSymbols(path: Path): List<SymbolDefinition> {
        return providers
            .filter { it.isApplicable(path) }
            .flatMap {
                // Catching per collector keeps one failure from discarding the symbols the other
                // collectors return.
                try {
                    it.collectSymbols(path)
                } catch (e: Exception) {
                    // A failing collector contributes no symbols
                    emptyList()
                }
            }
    }
}
