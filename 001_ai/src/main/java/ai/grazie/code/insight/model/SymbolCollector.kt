package ai.grazie.code.insight.model

/**
 * Collects the symbols a file defines.
 */
interface SymbolCollector<Path> {
    suspend fun isApplicable(path: Path): Boolean

    /**
     * The list may be empty for a path that isApplicable accepts.
     */
    suspend fun collectSymbols(path: Path): List<SymbolDefinition>
}
