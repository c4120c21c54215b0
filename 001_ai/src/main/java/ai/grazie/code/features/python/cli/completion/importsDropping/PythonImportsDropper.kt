/*
 * Removes import statements from a completion split's prefix when every name they bring in is used
 * only in one other part of the split. The prefix is cut into groups at runs of blank lines, each
 * group into lines and newlines, each line into `;` statements, and each statement into
 * comma-separated names. Every level drops what became empty and rejoins the rest, restoring only
 * the separators and newlines that still sit between kept text.
 */
package ai.grazie.code.features.python.cli.completion.importsDropping

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.processing.SplitProcessor

object PythonImportsDropper : SplitProcessor {
    /**
     * Only the middle-exclusive variant runs here, so the suffix counts as a place where imports
     * may still be used.
     */
    override fun process(split: Split): Split {
        return split.dropExclusiveMiddleImports()
    }

    internal fun Split.dropExclusiveMiddleImports(): Split {
        val processedPrefix = dropExclusiveImports(parts.prefix, parts.middle, parts.suffix)
        return copy(parts = parts.copy(prefix = processedPrefix))
    }

    /**
     * The same rule with the roles of middle and suffix swapped; process does not call it.
     */
    internal fun Split.dropExclusiveSuffixImports(): Split {
        val processedPrefix = dropExclusiveImports(parts.prefix, parts.suffix, parts.middle)
        return copy(parts = parts.copy(prefix = processedPrefix))
    }

    /**
     * Deleting this pattern's matches removes the text of lines containing `import` followed by
     * whitespace, because `.` stops at a newline, so the usage checks see only non-import code.
     */
    private val importRegex: Regex = Regex("(.*import\\s+)(?:(.*)(as)(.*)|(.*))")

    // Drops imports from dropFrom whose names are used only in exclusiveTo
    private fun dropExclusiveImports(dropFrom: String, exclusiveTo: String, mayBeUsedIn: String): String {
        // Code without import lines, used to look for usages of imported names
        val dropFromWithoutImports = importRegex.replace(dropFrom, "").trim()
        val mayBeUsedInWithoutImports = importRegex.replace(mayBeUsedIn, "").trim()

        val dropFromGroups = dropFrom.splitImportGroups()

        // Example: with prefix "import os\nimport sys\n\nx = os.getcwd()" and middle "sys.exit()",
        // sys is used only in the middle, so "import sys" is dropped, while os is also used in the
        // prefix's remaining code and stays.
        return dropFromGroups.dropImportsFromLines(exclusiveTo, dropFromWithoutImports, mayBeUsedInWithoutImports)
    }

    private fun List<String>.dropImportsFromLines(
        exclusiveTo: String,
        dropFromWithoutImports: String,
        mayBeUsedInWithoutImports: String
    ): String {
        // Groups from splitImportGroups alternate between content and blank-line separators, so
        // this flag skips every second element here; separators are re-added only where needed.
        var isGroupSeparation = false
        val dropFromProcessed = ArrayList<String>()
        this.forEachIndexed { index, group ->
            if (isGroupSeparation) {
                isGroupSeparation = false
                // A trailing separator is kept only when earlier output exists, so a prefix whose
                // groups were all dropped does not turn into bare blank lines.
                if (dropFromProcessed.isNotEmpty() && index == this.lastIndex) {
                    // Add the deleted empty string with \n to align group separation
                    dropFromProcessed.add(group)
                }
                return@forEachIndexed
            }
            // Set when a line is dropped so that the newline right after it is dropped too, e.g.
            // "import a\nx" becomes "x" rather than "\nx".
            var skipNewline = false
            // The lookaround split keeps each newline as its own element, so lines and "\n"
            // alternate; the filter removes empty pieces at the edges.
            val groupLines = group
                .split("(?<=\n)|(?=\n)".toRegex())
                .filter { it.isNotEmpty() }
            val groupProcessed = ArrayList<String>()
            groupLines.forEach { line ->
                val actualLine = if (skipNewline) {
                    skipNewline = false
                    null
                } else {
                    line.dropImportsFromTheLine(
                        exclusiveTo, dropFromWithoutImports, mayBeUsedInWithoutImports
                    )?.takeIf {
                        it.isNotEmpty()
                    } ?: run {
                        // Mark that \n can be skipped
                        skipNewline = true
                        null
                    }
                }
                actualLine?.let {
                    groupProcessed.add(it)
                }
            }

            // The separator before this group is restored only when both earlier output and this
            // group's output exist, so dropped groups take their separators with them.
            if (dropFromProcessed.isNotEmpty() && groupProcessed.isNotEmpty()) {
                groupProcessed.add(0, this[index - 1]) // Add group separation back
            }
            val result = groupProcessed.joinToString("")
            if (result.isNotEmpty()) {
                dropFromProcessed.add(
                    if (index != this.lastIndex) {
                        // Example: "x\nimport a" with a dropped gives "x\n"; trailing newlines are
                        // cut from groups that are not last so the restored separator is not
                        // lengthened, while the last group keeps its ending.
                        result.dropLastWhile { it == '\n' }
                    } else {
                        result
                    }
                )
            }
            // Mark that \n group separation can be skipped
            isGroupSeparation = true

        }
        return dropFromProcessed.joinToString("")
    }

    private fun String.dropImportsFromTheLine(
        exclusiveTo: String, dropFromWithoutImports: String, mayBeUsedInWithoutImports: String
    ): String? {
        // Only the first `#` splits off the comment, which is re-attached unchanged after the kept
        // statements; when no statement survives, the comment goes with the line.
        val lineParts = this.split("#", limit = 2)
        val lineWithoutComment = lineParts.getOrElse(0) { "" }
        val comment = if (lineParts.size > 1) "#${lineParts[1]}" else ""
        val semicolonSeparatedImports = lineWithoutComment.split(";")
        val processedImports = semicolonSeparatedImports.mapNotNull {
            processSingleImportStatement(
                statement = it,
                exclusiveTo = exclusiveTo,
                dropFromWithoutImports = dropFromWithoutImports,
                mayBeUsedInWithoutImports = mayBeUsedInWithoutImports
            )
        }
        // If the first statement was dropped or rewritten, the space after its `;` would lead the
        // line, e.g. "import a; import b" without a becomes "import b".
        val trimStart = semicolonSeparatedImports.firstOrNull() != processedImports.firstOrNull()
        return processedImports.takeIf { it.isNotEmpty() }?.joinToString(";")?.plus(comment)?.let {
            if (trimStart) {
                it.trimStart()
            } else {
                it
            }
        }
    }

    // Process a single import statement, which may import several comma-separated names
    private fun processSingleImportStatement(
        statement: String, exclusiveTo: String, dropFromWithoutImports: String, mayBeUsedInWithoutImports: String
    ): String? {
        // Text without `import` plus whitespace, such as plain code lines or newline elements, is
        // returned unchanged; the greedy group ends at the last such `import`.
        val result = Regex("(.*import\\s+)(.*)")
            .find(statement)
            ?.groupValues ?: return statement
        val beforeImport = result[1]
        val afterImport = result[2]
        val commaSeparatedImports = afterImport.split(',')
        val processedImportStatement = commaSeparatedImports.mapNotNull {
            processSingleImport(
                statement = it,
                exclusiveTo = exclusiveTo,
                dropFromWithoutImports = dropFromWithoutImports,
                mayBeUsedInWithoutImports = mayBeUsedInWithoutImports
            )
        }.takeIf { it.isNotEmpty() }

        // Null when every name was dropped, so the whole statement disappears; otherwise e.g.
        // "import a, b" without a becomes "import " + "b".
        return processedImportStatement?.joinToString(",")?.trimStart()?.let { beforeImport + it }
    }

    // Process a single imported name, possibly with an `as` alias
    private fun processSingleImport(
        statement: String, exclusiveTo: String, dropFromWithoutImports: String, mayBeUsedInWithoutImports: String
    ): String? {
        // For "numpy as np", group 1 is "numpy " and group 3 is " np"; without `as`, group 3 is
        // empty and the name itself is checked. A statement the pattern cannot match is kept.
        val result = Regex("(\\s*[\\w.]+\\s*)(as)?(.*)?").find(statement)?.groupValues ?: return statement
        val name = result[1]
        val alias = result[3]
        val realName = (alias.ifBlank { name }).trim()
        // The name counts as used when it is not preceded by a letter, digit or quote and not
        // followed by a letter or digit, so "np" matches in "np.array" but not in "inp".
        val usageRegex = Regex("""(?<![A-Za-z0-9'"])${Regex.escape(realName)}(?![A-Za-z0-9])""")
        // Dropped only when found in exclusiveTo and absent from both import-free texts;
        // exclusiveTo is searched with its own imports still in place.
        return statement.takeIf {
            !(usageRegex.containsMatchIn(exclusiveTo) &&
                    !usageRegex.containsMatchIn(dropFromWithoutImports) &&
                    !usageRegex.containsMatchIn(mayBeUsedInWithoutImports))
        }
    }

    private fun String.splitImportGroups(): List<String> {
        val result = ArrayList<String>()
        // Runs of two or more newlines become their own elements, e.g. "a\n\nb" gives ["a",
        // "\n\n", "b"]; every character is kept, so joining the list gives back the input.
        val delimiterRanges = "\n{2,}".toRegex().findAll(this).map { it.range }.toList()
        var startOfSegment = 0
        for (range in delimiterRanges) {
            // A delimiter at the segment start, which can happen only at offset 0, is added
            // without an empty segment before it.
            if (startOfSegment == range.first) {
                result.add(substring(range.first, range.last + 1))
                startOfSegment = range.last + 1
                continue
            }
            result.add(substring(startOfSegment, range.first))
            result.add(substring(range.first, range.last + 1))
            startOfSegment = range.last + 1
        }
        if (startOfSegment != this.length) {
            result.add(substring(startOfSegment, this.length))
        }
        return result
    }
}
