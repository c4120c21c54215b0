@file:JvmName("FilePatchApplierKt")

package ai.grazie.code.features.edit.patch.applier

import ai.grazie.code.features.edit.patch.applier.FilePatchApplier.PatchApplyResult

/**
 * Checks if this [PatchApplyResult] represents a success.
 *
 * @return `true` if the result is [PatchApplyResult.Success], `false` otherwise.
 */
fun PatchApplyResult.isSuccess(): Boolean = this is PatchApplyResult.Success
