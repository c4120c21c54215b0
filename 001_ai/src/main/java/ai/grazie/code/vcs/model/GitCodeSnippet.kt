package ai.grazie.code.vcs.model

/**
 * Lines [startLine]..[endLine] (1-based, inclusive) of a file, with their [content].
 */
interface GitCodeSnippet<Path> {
    val path: GitRelativePath<Path>
    /**
     * With 1-based inclusive bounds, a one-line snippet has startLine equal to endLine.
     */
    val startLine: Int
    val endLine: Int
    val content: String
}
