/*
 * Turns a source list and a target list into a Diff; each algorithm exposes an id.
 */
package ai.grazie.code.features.diff

interface DiffAlgorithm<T> {
    val id: String

    fun diff(source: List<T>, target: List<T>): Diff<T>
}
