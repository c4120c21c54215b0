/*
 * Maps each index alias to its IndexScope for the indexing client; an alias whose branch yields
 * null, such as Raptor, makes error throw IllegalStateException.
 */
package ai.grazie.code.indexing.model

fun IndexAlias.toIndexScope(): IndexScope {
    return when (this) {
        ProductionIndices.CodeBlocks -> IndexScope.CODE_BLOCKS
        ProductionIndices.Files -> IndexScope.FILENAMES
        ProductionIndices.Symbols -> IndexScope.SYMBOL_NAMES
        ExperimentalIndices.Commits -> IndexScope.COMMIT_MESSAGES_WITH_DIFF_AND_CODE_BLOCKS
        ExperimentalIndices.Raptor -> null
    } ?: error("Index $id is not supported in indexing client")
}
