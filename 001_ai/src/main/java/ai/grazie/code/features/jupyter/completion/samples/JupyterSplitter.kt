package ai.grazie.code.features.jupyter.completion.samples

import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.defaultSplittingStrategies

/**
 * Splitting strategies for jupyter notebooks; currently the default ones.
 */

internal fun jupyterSplittingStrategies(): Set<SplittingStrategy> = defaultSplittingStrategies()
