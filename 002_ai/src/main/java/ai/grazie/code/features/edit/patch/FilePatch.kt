package ai.grazie.code.features.edit.patch

import kotlinx.serialization.Serializable

/**
 * A change to one file: [original] text is replaced by [replacement]. An empty [original] rewrites
 * the whole file with [replacement]; an empty [replacement] deletes [original].
 */
@Serializable
data class FilePatch(val original: String, val replacement: String) {
    /**
     * When both strings are empty, none of isRewrite, isDelete or isReplace holds.
     */
    val isRewrite: Boolean get() = original.isEmpty() && replacement.isNotEmpty()
    val isDelete: Boolean get() = original.isNotEmpty() && replacement.isEmpty()
    val isReplace: Boolean get() = original.isNotEmpty() && replacement.isNotEmpty()

    /**
     * A patch whose original and replacement are equal changes nothing and is invalid.
     */
    fun validate(): ValidationResult =
        if (original == replacement) ValidationResult.Invalid("The original and the replacement text are the same")
        else ValidationResult.Valid

    /**
     * Both strings empty counts as equal, so that patch is Invalid.
     */
    sealed interface ValidationResult {
        data object Valid : ValidationResult
        data class Invalid(val reason: String) : ValidationResult
    }
}
