package ai.grazie.code.features.common.cli.completion.splitting

import java.nio.file.Path

/**
 * A file cut in three: the [parts] around the cut point of strategy [type] whose middle ends by
 * [endType]; [processingStrategy] names the split processing applied to it afterwards, if any.
 */
data class Split(
    val path: Path,
    val type: String,
    val endType: SplittingEndStrategy?,
    val parts: Parts,
    val postprocessing: String? = null,
    val processingStrategy: String? = null,
) {
    data class Parts(val prefix: String, val middle: String, val suffix: String)
}
