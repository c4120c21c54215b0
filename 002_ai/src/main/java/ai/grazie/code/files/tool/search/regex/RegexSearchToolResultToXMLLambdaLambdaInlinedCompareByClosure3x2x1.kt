package ai.grazie.code.files.tool.search.regex

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Compares elements by path after casting each to FileSystemEntry.File, so non-File elements throw
 * ClassCastException.
 */
public class RegexSearchToolResultToXMLLambdaLambdaInlinedCompareByClosure3x2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FileSystemEntry.File).path, (b as FileSystemEntry.File).path)
    }
}
