package ai.grazie.code.files.model.filter

import ai.solromex.rag.base.files.filter.TraversalFilter

/**
 * A compiled glob: `*` and `?` stay within one path segment, `**` spans segments (`**` followed by
 * `/` also matches no segment), `{a,b}` is a choice and `[...]` a character class.
 */
class GlobPattern private constructor(private val regex: Regex) {
    /**
     * The whole string must match, not just a part of it.
     */
    fun matches(path: String): Boolean = regex.matches(path)

    companion object {
        fun compile(glob: String, caseSensitive: Boolean): GlobPattern {
            val sb = StringBuilder()
            var i = 0
            // Counting open groups lets ',' and '}' act as syntax only inside braces; outside
            // braces they match themselves.
            var braces = 0
            while (i < glob.length) {
                when (val c = glob[i]) {
                    '*' -> if (glob.startsWith("**", i)) {
                        if (glob.startsWith("**/", i)) { sb.append("(?:.*/)?"); i += 2 } else { sb.append(".*"); i++ }
                    } else sb.append("[^/]*")
                    '?' -> sb.append("[^/]")
                    '{' -> { braces++; sb.append("(?:") }
                    '}' -> if (braces > 0) { braces--; sb.append(')') } else sb.append("\\}")
                    ',' -> sb.append(if (braces > 0) "|" else ",")
                    '[' -> {
                        val close = glob.indexOf(']', i + 1)
                        // A '[' with no closing ']' matches a literal bracket.
                        if (close < 0) sb.append("\\[") else {
                            // Backslashes are doubled so they stay literal in the regex; '-'
                            // ranges pass through unchanged.
                            val body = glob.substring(i + 1, close).replace("\\", "\\\\")
                            // A leading '!' negates the class, the same as '^' in a regex.
                            sb.append('[').append(if (body.startsWith("!")) "^" + body.drop(1) else body).append(']')
                            i = close
                        }
                    }
                    else -> sb.append(Regex.escape(c.toString()))
                }
                // Branches that consume more than one character have already moved i to their last
                // character.
                i++
            }
            val options = if (caseSensitive) emptySet() else setOf(RegexOption.IGNORE_CASE)
            return GlobPattern(Regex(sb.toString(), options))
        }
    }
}

fun glob(pattern: String, caseSensitive: Boolean): GlobPattern = GlobPattern.compile(pattern, caseSensitive)

/**
 * Shows the paths whose whole absolute path string matches [pattern].
 */
fun <Path> absolute(pattern: GlobPattern): TraversalFilter<Path> =
    TraversalFilter { path, fs -> pattern.matches(fs.toAbsolutePathString(path)) }

/**
 * Hides the paths whose path relative to one of [roots] contains a match of this regex; paths
 * outside the roots are shown.
 */
fun <Path> Regex.toExcludingTraversalFilter(roots: Set<Path>): TraversalFilter<Path> =
    TraversalFilter { path, fs ->
        roots.none { root -> fs.relativize(root, path)?.let { containsMatchIn(it) } == true }
    }
