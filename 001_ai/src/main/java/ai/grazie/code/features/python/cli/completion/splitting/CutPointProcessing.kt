/*
 * Builds a CutPoint over the start–end range with a strategy, and attaches the end strategy under
 * SPLITTING_END_STRATEGY_KEY only when one is given.
 */
package ai.grazie.code.features.python.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy

internal fun createCutPoint(
    start: Int,
    end: Int,
    strategy: SplittingStrategy,
    endStrategy: SplittingEndStrategy? = null
): CutPoint {
    val cutPoint = CutPoint(start, end, strategy)

    // A null endStrategy leaves the key unset, so no null value is stored.
    if (endStrategy != null) {
        cutPoint.put(SPLITTING_END_STRATEGY_KEY, endStrategy)
    }

    return cutPoint
}
