/*
 * Returns the four public strategies without the internal Unknown, as a new set on every call.
 */
@file:JvmName("SplittingStrategyKt")

package ai.grazie.code.features.common.cli.completion.splitting

fun defaultSplittingStrategies(): Set<SplittingStrategy> = setOf(
    SplittingStrategy.BlockBeginning,
    SplittingStrategy.LineBeginning,
    SplittingStrategy.MiddleOfLine,
    SplittingStrategy.MiddleOfToken
)
