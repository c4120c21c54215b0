package ai.grazie.code.vcs.model

/**
 * Code snippets a diff adds and removes.
 */
interface GitCodeChangeSet<Path> {
    /**
     * Being sets, duplicates collapse according to the equality of the snippet implementation.
     */
    val added: Set<GitCodeSnippet<Path>>
    val removed: Set<GitCodeSnippet<Path>>
}
