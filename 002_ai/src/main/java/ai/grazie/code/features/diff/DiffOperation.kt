/*
 * One step of an edit script, which keeps, deletes or inserts a single value.
 */
package ai.grazie.code.features.diff

import kotlinx.serialization.Serializable

@Serializable
data class DiffOperation<T>(
    val type: Type,
    val value: T
) {
    @Serializable
    enum class Type {
        KEEP,
        DELETE,
        INSERT
    }
}
