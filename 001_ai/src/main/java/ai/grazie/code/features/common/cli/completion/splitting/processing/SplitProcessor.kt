/*
 * Declares the transformation processSplits applies to each chosen split.
 */
package ai.grazie.code.features.common.cli.completion.splitting.processing

import ai.grazie.code.features.common.cli.completion.splitting.Split

interface SplitProcessor {
    fun process(split: Split): Split
}
