package ai.grazie.code.vcs.jvm

import ai.grazie.code.vcs.model.GitFileDiff

/**
 * Utility class with functions used for handling diffs
 */

object GitFileDiffUtil {
    const val GIT_DIFF_PREFIX = "diff --git "

    fun toFileDiffList(diffString: String): List<GitFileDiff> {
        val gitFileDiffs = mutableListOf<GitFileDiff>()
        // Regex to capture the file name
        val fileNameRegex = Regex("^diff --git [ab]/(.+?) [ab]/(.+?)")

        var currentFileName: String? = null
        var currentDiffContent = StringBuilder()

        diffString.lines().forEach { line ->
            val fileNameMatchResult = fileNameRegex.find(line)
            if (fileNameMatchResult != null) {
                // If we've already found a file name, add the collected diff to the result
                if (currentFileName != null) {
                    // The collected text is trimmed, so leading and trailing blank lines of a
                    // section are not kept.
                    gitFileDiffs.add(GitFileDiff(currentFileName!!, currentDiffContent.toString().trim()))
                }
                // Start a new file diff section
                currentFileName = fileNameMatchResult.groupValues[1] // Extract the file name
                currentDiffContent = StringBuilder() // Reset the diff content
            }
            // Add the current line to the diff content
            currentDiffContent.appendLine(line)
        }

        // Add the last file diff
        if (currentFileName != null) {
            gitFileDiffs.add(GitFileDiff(currentFileName!!, currentDiffContent.toString().trim()))
        }

        return gitFileDiffs
    }

    /**
     * Responsible for extracting the list of untracked files from a command output.
     *
     * This function takes the raw text output and converts it into a set of
     * JVMGitRelativePath objects, each representing an untracked file. The function assumes that each
     * untracked file's path is listed on a separate line in the input text.
     *
     * @param untrackedText The raw text output containing the list of untracked files.
     * @return A set of JVMGitRelativePath objects representing the untracked files.
     */
    fun toUntrackedFilesChangeSet(untrackedText: String): Set<JVMGitRelativePath> {
        if (untrackedText.isBlank()) {
            return emptySet()
        }

        // LinkedHashSet keeps the input order and drops duplicate paths.
        return untrackedText
            .lineSequence()
            .filter { it.isNotBlank() }
            .map { JVMGitRelativePath(it) }
            .toCollection(LinkedHashSet())
    }


    /**
     * Responsible for extracting modified file paths from the output of a git diff command.
     *
     * This function takes the raw text output from a git diff command and identifies which files have been modified,
     * added, or removed. It parses the diff headers to determine these changes and returns a set of
     * JVMGitRelativePath objects for each type of modification.
     *
     * @param diffText The raw text output from the git diff command.
     * @return A JVMGitFilesChangeSet containing three fields:
     *         - JVMGitFilesChangeSet.added: A set of JVMGitRelativePath objects representing added files.
     *         - JVMGitFilesChangeSet.removed: A set of JVMGitRelativePath objects representing removed files.
     *         - JVMGitFilesChangeSet.modified: A set of JVMGitRelativePath objects representing modified files.
     * @throws IllegalStateException if a header has differing paths without rename, new or deleted file markers.
     */
    fun toFilesChangeSet(diffText: String): JVMGitFilesChangeSet {
        if (diffText.isBlank()) {
            return JVMGitFilesChangeSet(
                added = emptySet(),
                removed = emptySet(),
                modified = emptySet(),
            )
        }
        val added = mutableSetOf<String>()
        val removed = mutableSetOf<String>()
        val modified = mutableSetOf<String>()

        // Split the diff into sections per file
        val fileDiffs = diffText.split("diff --git ").drop(1)

        for (fileDiff in fileDiffs) {
            val lines = fileDiff.lines()
            val filePathLine = lines.firstOrNull() ?: continue
            // The filePathLine looks like: "a/path/to/file b/path/to/file"
            val regex = Regex("a/(.+) b/(.+)")
            val m = regex.find(filePathLine.trim()) ?: continue
            if (m.groupValues.size < 3) continue
            val pathA = m.groupValues[1]
            val pathB = m.groupValues[2]

            // Check diff markers
            // Deleted files: "deleted file mode"
            // Added files: "new file mode"
            // Renamed files: "rename from..." and "rename to..."
            // Modified files: same path on both sides with no new/deleted file mode and not a rename.

            val header = lines.takeWhile { !it.startsWith("@@") } // Only look at header lines

            // Check for rename
            val renameFromLine = header.find { it.startsWith("rename from") }
            // A rename with no "rename to" line records nothing for this section.
            if (renameFromLine != null) {
                // If it's a rename, old path from "rename from", new path from "rename to"
                val fromPath = renameFromLine.removePrefix("rename from ").trim()
                val renameToLine = header.find { it.startsWith("rename to") }
                if (renameToLine != null) {
                    val toPath = renameToLine.removePrefix("rename to ").trim()
                    removed.add(fromPath)
                    added.add(toPath)
                }
            } else if (header.any { it.startsWith("new file mode") }) {
                // Added file
                // The target path is pathB
                added.add(pathB)
            } else if (header.any { it.startsWith("deleted file mode") }) {
                // Removed file
                // The file path is pathA
                removed.add(pathA)
            } else if (pathA == pathB) {
                // Standard modification
                modified.add(pathA)
            } else {
                // Differing a/ and b/ paths without any rename, new or deleted marker are rejected
                // rather than guessed.
                error("Unexpected diff header: $header")
            }
        }

        return JVMGitFilesChangeSet(
            added = added.map { JVMGitRelativePath(it) }.toSet(),
            removed = removed.map { JVMGitRelativePath(it) }.toSet(),
            modified = modified.map { JVMGitRelativePath(it) }.toSet()
        )
    }

    /**
     * Responsible for extracting code snippets from the output of a git diff command.
     *
     * This function takes the raw text output from a git diff command and converts it into a set of
     * JVMGitCodeSnippet objects, each representing a snippet of code that has been added or removed.
     *
     * @param diffText The raw text output from the git diff command.
     * @return A JVMGitCodeChangeSet object containing two fields:
     *         - JVMGitCodeChangeSet.added: A set of JVMGitCodeSnippet objects representing added code snippets.
     *         - JVMGitCodeChangeSet.removed: A set of JVMGitCodeSnippet objects representing removed code snippets.
     */
    fun toCodeSnippetsChangeSet(diffText: String): JVMGitCodeChangeSet {
        if (diffText.isBlank()) {
            return JVMGitCodeChangeSet(emptySet(), emptySet())
        }
        val added = mutableSetOf<JVMGitCodeSnippet>()
        val removed = mutableSetOf<JVMGitCodeSnippet>()
        // Counts after the start numbers are optional in the hunk header, so "@@ -3 +3 @@" matches
        // as well as "@@ -3,2 +3,4 @@".
        val lineNumbersHeaderRegex = Regex("^@@ -(\\d+)(?:,\\d+)? \\+(\\d+)(?:,\\d+)? @@")

        // Split the diff into sections per file
        val fileDiffs = diffText.split("diff --git ").drop(1)

        for (fileDiff in fileDiffs) {
            val lines = fileDiff.lines()
            val filePathLine = lines.firstOrNull() ?: continue
            val regex = Regex("a/(.+) b/(.+)")
            val m = regex.find(filePathLine.trim()) ?: continue
            if (m.groupValues.size < 3) continue
            val pathA = m.groupValues[1]
            val pathB = m.groupValues[2]

            var index = 0
            while (index < lines.size) {
                val line = lines[index]
                val hMatch = lineNumbersHeaderRegex.find(line)
                if (hMatch != null) {
                    val oldStartGroup = hMatch.groupValues[1].toInt()
                    val newStartGroup = hMatch.groupValues[2].toInt()

                    // Old and new line numbers advance separately: removed lines move only the old
                    // counter, added lines only the new one, context lines both.
                    var oldLineNum = oldStartGroup
                    var newLineNum = newStartGroup

                    index++
                    while (index < lines.size && !lines[index].startsWith("@@") && !lines[index].startsWith("diff --git")) {
                        val diffLine = lines[index]
                        // Inside a hunk every line starting with "+" or "-" is content, including
                        // lines whose text itself starts with "++" or "--".
                        if (diffLine.startsWith("+")) {
                            val addedLines = StringBuilder()
                            val addedStartLine = newLineNum
                            // Consecutive "+" lines form one snippet; the loop stops at the first
                            // line of any other kind, so an added block interrupted by a context
                            // line yields two snippets.
                            while (index < lines.size && lines[index].startsWith("+") &&
                                !lines[index].startsWith("@@") &&
                                !lines[index].startsWith("diff --git")) {
                                addedLines.appendLine(lines[index].removePrefix("+"))
                                newLineNum++
                                index++
                            }
                            // The counter has already passed the last added line, so the end is
                            // one less. Example: hunk "+5", two added lines give startLine 5,
                            // endLine 6.
                            val addedEndLine = newLineNum - 1
                            added.add(
                                JVMGitCodeSnippet(
                                    path = JVMGitRelativePath(pathB),
                                    startLine = addedStartLine,
                                    endLine = addedEndLine,
                                    content = addedLines.toString().trimEnd('\n')
                                )
                            )
                        } else if (diffLine.startsWith("-")) {
                            val removedLines = StringBuilder()
                            val removedStartLine = oldLineNum
                            while (index < lines.size && lines[index].startsWith("-") &&
                                !lines[index].startsWith("@@") &&
                                !lines[index].startsWith("diff --git")) {
                                removedLines.appendLine(lines[index].removePrefix("-"))
                                oldLineNum++
                                index++
                            }
                            val removedEndLine = oldLineNum - 1
                            removed.add(
                                JVMGitCodeSnippet(
                                    path = JVMGitRelativePath(pathA),
                                    startLine = removedStartLine,
                                    endLine = removedEndLine,
                                    content = removedLines.toString().trimEnd('\n')
                                )
                            )
                        } else {
                            // Context line; a trailing empty line and the no-newline marker do not count
                            if (!diffLine.startsWith("\\") && (diffLine.isNotEmpty() || (index < lines.size - 1))) {
                                oldLineNum++
                                newLineNum++
                            }
                            index++
                        }
                    }
                } else {
                    index++
                }
            }
        }

        return JVMGitCodeChangeSet(added, removed)
    }

    fun isBinaryContent(content: String): Boolean {
        // Content is treated as binary only when it contains a NUL character.
        return content.any { it == '\u0000' }
    }
}
