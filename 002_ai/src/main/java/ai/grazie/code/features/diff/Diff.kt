/*
 * Holds an edit script and replays it against an original list to rebuild the target list.
 */
package ai.grazie.code.features.diff

import kotlinx.serialization.Serializable

@Serializable
data class Diff<T>(val operations: List<DiffOperation<T>>) {
    constructor(vararg operations: DiffOperation<T>) : this(operations.toList())

    fun apply(original: List<T>): List<T> {
        val result = mutableListOf<T>()
        var originalIndex = 0

        for (operation in operations) {
            when (operation.type) {
                DiffOperation.Type.INSERT -> result.add(operation.value)
                // DELETE skips one original element and KEEP copies the next one; for example,
                // original [a, b] with KEEP, DELETE, INSERT c gives [a, c].
                DiffOperation.Type.DELETE -> originalIndex++
                DiffOperation.Type.KEEP -> result.add(original[originalIndex++])
            }
        }

        return result
    }
}
