package ai.grazie.code.files.tool.search.glob

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Compares two elements by path after casting both to FileSystemEntry, so non-entries throw
 * ClassCastException.
 */
public class GlobSearchToolResultToXMLLambdaLambdaInlinedSortedByClosure3x2x1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        return compareValues((a as FileSystemEntry).path, (b as FileSystemEntry).path)
    }
}
