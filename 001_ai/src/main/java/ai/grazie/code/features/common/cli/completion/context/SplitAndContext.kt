/*
 * Pairs a Split with the context items collected for it, keyed by Path, and the time spent
 * collecting them.
 */
package ai.grazie.code.features.common.cli.completion.context

import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.completion.context.CollectedContext
import java.nio.file.Path
import kotlin.time.Duration

/**
 * The failed flag defaults to false unless a caller passes true.
 */
data class SplitAndContext(
    val split: Split,
    val contextItems: List<CollectedContext<Path>>,
    val collectingContextDuration: Duration,
    val failed: Boolean = false,
)
