package ai.grazie.code.features.hcl.completion.providers

import kotlinx.coroutines.flow.Flow

/** Gives the text of each `variable` and `locals` block of an HCL file. */
interface HclVariablesProvider<Path> {
    /**
     * Each emitted string is one block, and a collector may stop early, for example with take.
     */
    suspend fun collectVariableAndLocalsBlocks(file: Path): Flow<String>
}
