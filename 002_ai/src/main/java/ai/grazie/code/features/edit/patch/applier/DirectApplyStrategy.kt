package ai.grazie.code.features.edit.patch.applier

import ai.grazie.code.features.edit.patch.FilePatch
import ai.grazie.code.features.edit.patch.applier.FilePatchApplier.PatchApplyResult

/**
 * A patch applier strategy that directly applies the patch using `String.replace()` method.
 *
 * This strategy works fast, but is very sensitive to small formatting differences between
 * the original text (at the moment of generating the patch) and the current file content.
 */
data object DirectApplyStrategy : FilePatchApplier {
    override fun apply(content: String, patch: FilePatch): PatchApplyResult {
        val updatedContent = when {
            patch.isDelete -> content.takeIf { patch.original in content }?.replace(patch.original, "")

            // Replacement also rewrites every occurrence; the containment check first turns a
            // missing original into null and so into OriginalNotFound.
            patch.isReplace -> content.takeIf { patch.original in content }?.replace(
                oldValue = patch.original,
                newValue = patch.replacement
            )

            // A rewrite ignores the current content entirely and can never fail here.
            patch.isRewrite -> patch.replacement
            else -> content
        }

        // Null only comes from a failed containment check, so it always maps to OriginalNotFound.
        return updatedContent?.let { PatchApplyResult.Success(it) }
            ?: PatchApplyResult.Failure.OriginalNotFound
    }
}
