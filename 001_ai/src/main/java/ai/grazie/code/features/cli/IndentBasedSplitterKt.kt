/*
 * Exposes the default set of splitting strategies as the strategies used for indent-based
 * splitting.
 */
@file:JvmName("IndentBasedSplitterKt")

package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies

fun indentBasedSplittingStrategies(): Set<SplittingStrategy> = defaultSplittingStrategies()
