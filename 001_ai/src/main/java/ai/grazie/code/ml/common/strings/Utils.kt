/*
 * Turns a path-like string into a flat list of lowercase, letters-only word tokens. Each
 * separator-delimited segment is split on camel-case and underscore boundaries, lowercased, and
 * then, depending on flags, has abbreviations expanded, stop words removed and its last-dot suffix
 * dropped. Leftover non-letters become spaces and the result is split on whitespace. Pieces work
 * on single-space-joined words, so splitting must come before the map and set lookups.
 */
package ai.grazie.code.ml.common.strings

import java.util.Locale

private val abbreviations = mapOf(
    "cfg" to "config", "cfgs" to "configs", "conf" to "config",
    "util" to "utility", "utils" to "utilities",
    "pkg" to "package", "lib" to "library",
    "src" to "source", "init" to "initialize",
    "bin" to "binary",
    "mod" to "module", "func" to "function",
    "attr" to "attribute", "params" to "parameters",
    "args" to "arguments", "kwargs" to "keyword arguments",
    "cls" to "class", "obj" to "object", "iter" to "iterator",
    "proc" to "process", "val" to "value", "dict" to "dictionary",
    "decor" to "decorator", "meta" to "metadata",
    "env" to "environment", "configuration" to "config",
    "svc" to "service", "impl" to "implementation",
    "repo" to "repository", "ctrl" to "controller",
    "mgr" to "manager", "prefs" to "preferences"
)

private val stopWords = setOf("the", "and", "of", "in", "on", "at", "to", "for", "by", "with", "is", "are", "as", "an", "a")

private val nonAlphabeticalRegex by lazy { "[^a-zA-Z]".toRegex() }
private val whitespaceRegex by lazy { "\\s+".toRegex() }

/**
 * Blank input returns an empty list.
 */
fun String.tokenize(
    dropExtension: Boolean = false, expandAbbr: Boolean = true, removeStops: Boolean = true, separator: String = "/"
) =
    if (isBlank()) emptyList()
    else split(separator).flatMap {
        // Camel splitting must happen before lowercasing because its regexes depend on case. The
        // final blank filter drops empty pieces left by leading or trailing spaces.
        it.splitCamelCase()
            .splitSnakeCase()
            .lowercase()
            .run { if (expandAbbr) expandAbbreviations() else this }
            .run { if (removeStops) removeStopWords() else this }
            .run { if (dropExtension) substringBeforeLast(".") else this }
            .replace(nonAlphabeticalRegex, " ")
            .split(whitespaceRegex)
            .filter { it.isNotBlank() }
    }

/**
 * Example: "HTTPServer_cfg" becomes "HTTP Server_cfg" through the second regex, then "HTTP Server
 * cfg". Tokenizing that gives "http", "server", "config".
 */
private fun String.splitCamelCase() =
    replace(Regex("([a-z])([A-Z])"), "$1 $2")
        .replace(Regex("([A-Z])([A-Z][a-z])"), "$1 $2")

private fun String.splitSnakeCase() = replace("_", " ")

private fun String.expandAbbreviations() = split(" ").joinToString(" ") {
    abbreviations[it] ?: it
}

private fun String.removeStopWords() = split(" ").filter {
    it !in stopWords
}.joinToString(" ")
