package ai.grazie.code.files.tool.search.regex

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Orders elements by path via compareValues after casting both to FileSystemEntry.File; any
 * non-File element throws ClassCastException.
 */
public class RegexSearchToolResultToMarkdownLambdaLambdaInlinedCompareByClosure8x7x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FileSystemEntry.File).path, (b as FileSystemEntry.File).path)
    }
}
