/*
 * Orders elements by path via compareValues after casting each to FileSystemEntry; a non-entry
 * throws ClassCastException.
 */
package ai.grazie.code.files.tool.search.glob

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

public class GlobSearchToolResultToMarkdownLambdaInlinedSortedByClosure6x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FileSystemEntry).path, (b as FileSystemEntry).path)
    }
}
