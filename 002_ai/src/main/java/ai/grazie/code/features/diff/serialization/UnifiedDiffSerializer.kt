/*
 * Renders a Diff as unified-diff text. It collects the indices of changed operations, merges their
 * context windows into hunks and precomputes line numbers per operation. It then writes each hunk
 * with its header.
 */
package ai.grazie.code.features.diff.serialization

import ai.grazie.code.features.diff.Diff
import ai.grazie.code.features.diff.DiffOperation

/**
 * Writes a [Diff] in unified diff form: hunks headed `@@ -a,b +c,d @@` with [context] kept lines
 * around the changes, lines prefixed by ' ', '-' or '+'.
 */
class UnifiedDiffSerializer<T>(
    private val context: Int = 3,
    private val render: (T) -> String,
) {
    fun serialize(diff: Diff<T>): String {
        val ops = diff.operations
        val changed = ops.indices.filter { ops[it].type != DiffOperation.Type.KEEP }
        // A diff with no changes yields an empty string, not a header.
        if (changed.isEmpty()) return ""

        // Groups changes whose context overlaps into one hunk of operation indices.
        val hunks = mutableListOf<IntRange>()
        for (i in changed) {
            val start = maxOf(0, i - context)
            val end = minOf(ops.size - 1, i + context)
            val last = hunks.lastOrNull()
            // Windows that overlap or touch are merged. For example, with context 3, changes at 2
            // and 9 give 0..5 and 6..12, which join into 0..12.
            if (last != null && start <= last.last + 1) hunks[hunks.size - 1] = last.first..end else hunks += start..end
        }

        // Line numbers (1-based) in the old and new text at each operation index.
        val oldLine = IntArray(ops.size + 1)
        val newLine = IntArray(ops.size + 1)
        oldLine[0] = 1; newLine[0] = 1
        for ((i, op) in ops.withIndex()) {
            // oldLine[i] is the old-text line number at operation i. Inserts do not advance it,
            // just as deletes do not advance newLine.
            oldLine[i + 1] = oldLine[i] + if (op.type != DiffOperation.Type.INSERT) 1 else 0
            newLine[i + 1] = newLine[i] + if (op.type != DiffOperation.Type.DELETE) 1 else 0
        }

        return buildString {
            for (hunk in hunks) {
                val slice = hunk.map { ops[it] }
                val oldCount = slice.count { it.type != DiffOperation.Type.INSERT }
                val newCount = slice.count { it.type != DiffOperation.Type.DELETE }
                // A side with no lines in the hunk uses the line before it. For example, a pure
                // insertion at the start of the file gives the header -0,0.
                val oldStart = if (oldCount == 0) oldLine[hunk.first] - 1 else oldLine[hunk.first]
                val newStart = if (newCount == 0) newLine[hunk.first] - 1 else newLine[hunk.first]
                append("@@ -$oldStart,$oldCount +$newStart,$newCount @@\n")
                for (op in slice) {
                    val prefix = when (op.type) {
                        DiffOperation.Type.KEEP -> ' '
                        DiffOperation.Type.DELETE -> '-'
                        DiffOperation.Type.INSERT -> '+'
                    }
                    append(prefix).append(render(op.value)).append('\n')
                }
            }
        }
    }

    companion object {
        val string: UnifiedDiffSerializer<String> = UnifiedDiffSerializer { it }
    }
}
