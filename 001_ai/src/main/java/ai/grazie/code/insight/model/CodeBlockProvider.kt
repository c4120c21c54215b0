package ai.grazie.code.insight.model

/**
 * Reads the code blocks of a file.
 */
interface CodeBlockProvider<Path> {
    /**
     * The blocks of [file] whose type is in [typeOptions], in source order.
     */
    suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock>
}
