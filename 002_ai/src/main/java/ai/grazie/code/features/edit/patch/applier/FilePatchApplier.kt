package ai.grazie.code.features.edit.patch.applier

import ai.grazie.code.features.edit.patch.FilePatch
import kotlinx.serialization.Serializable

/**
 * Applies a given [FilePatch] to the content of a file, returning the updated content as [PatchApplyResult].
 *
 * Successful results (represented by [PatchApplyResult.Success]) indicate that the patch has been applied
 * successfully, and the updated content is available in the [PatchApplyResult.Success.updatedContent] property,
 * so this updated content can be used to save the file to disk.
 *
 * Failed results (represented by [PatchApplyResult.Failure]) indicate that the patch could not be applied.
 */
interface FilePatchApplier {
    /**
     * Attempts to apply the provided [patch] to the given file [content].
     *
     * This operation does not have any side effects and does not modify the file on disk. It only computes
     * the result string that the client should write back if they decide to persist the changes.
     *
     * @param content The current string content of the file to be patched.
     * @param patch The [FilePatch] to apply.
     * @return The [PatchApplyResult] of this patch application attempt.
     */
    fun apply(content: String, patch: FilePatch): PatchApplyResult

    /**
     * Represents the result of an attempt to apply a [FilePatch].
     */
    @Serializable
    sealed interface PatchApplyResult {
        /**
         * The successful result of applying a patch.
         *
         * @param updatedContent The new, full content of the file after the patch has been applied.
         */
        @Serializable
        data class Success(val updatedContent: String) : PatchApplyResult

        /**
         * A sealed class representing the possible reasons why applying a patch might fail.
         */
        @Serializable
        sealed class Failure : PatchApplyResult {
            /** A human-readable reason for the failure. */
            abstract val reason: String

            /** Indicates that the `original` text from the patch could not be found in the file content. */
            @Serializable
            data object OriginalNotFound : Failure() {
                /**
                 * Being a data object, this instance and its reason are shared by every failure of
                 * this kind.
                 */
                override val reason: String =
                    "The original text to replace was not found in the file content"
            }

            /** Indicates that the [FilePatch] object itself was invalid. */
            @Serializable
            data class ValidationError(override val reason: String) : Failure()
        }
    }

    companion object {
        /**
         * Strategies are ordered from strictest to most tolerant; a new strategy's position
         * decides when it is tried relative to the others.
         */
        fun all(): List<FilePatchApplier> = listOf(
            DirectApplyStrategy,
            TokenApplyStrategy.caseInsensitive,
            TokenApplyStrategy.whitespaceIgnoring,
            TokenApplyStrategy.caseInsensitiveAndWhitespaceIgnoring
        )

        /**
         * Iterates through all available [FilePatchApplier] strategies and returns the result
         * from the first one that successfully applies the patch. If all strategies fail,
         * [PatchApplyResult.Failure.OriginalNotFound] is returned.
         *
         * @param content The current string content of the file.
         * @param patch The [FilePatch] to apply.
         * @return The [PatchApplyResult] from the first successful strategy.
         */
        fun apply(content: String, patch: FilePatch): PatchApplyResult {
            // Validation runs once before any strategy, so an invalid patch reports its own reason
            // instead of being masked as OriginalNotFound.
            val validationResult = patch.validate()
            if (validationResult is FilePatch.ValidationResult.Invalid) {
                return PatchApplyResult.Failure.ValidationError(
                    reason = validationResult.reason
                )
            }
            // The sequence is lazy, so later strategies run only after earlier ones fail; order
            // matters because the first success wins, and exact matching is tried before the
            // looser token matching.
            return all()
                .asSequence()
                .map { applier -> applier.apply(content, patch) }
                .firstOrNull { result -> result is PatchApplyResult.Success }
                ?: PatchApplyResult.Failure.OriginalNotFound // Default to returning failure if none succeed
        }
    }
}
