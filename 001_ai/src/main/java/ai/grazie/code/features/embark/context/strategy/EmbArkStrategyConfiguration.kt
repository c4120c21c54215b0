/*
 * Carries the EmbArk query for the strategies and an optional soft timeout override.
 */
package ai.grazie.code.features.embark.context.strategy

import ai.grazie.code.features.embark.EmbarkQuery

import kotlin.time.Duration

data class EmbArkStrategyConfiguration<Path>(
    val query: EmbarkQuery<Path>,
    val customSoftTimeout: Duration? = null,
)
