/*
 * Turns cut points into prefix, middle and suffix splits of a file's text, and chooses which cuts
 * to keep. Duplicate spans are dropped, a random subset is taken when too many remain, and
 * selectCutsAndSort then orders the result by start and end. A JVM system property serves as a
 * process-wide on/off flag.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import ai.grazie.DataHolder

import java.nio.file.Path

import kotlin.random.Random
import kotlin.sequences.shuffled

internal val SPLITTING_END_STRATEGY_KEY = DataHolder.Key<SplittingEndStrategy>()
internal val SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY = DataHolder.Key<Boolean>()
internal val SINGLE_LINE_CUT_KEY = DataHolder.Key<Boolean>()

/**
 * Needs 0 <= start <= endExclusive <= text.length, or substring throws; for example, start 4 and
 * endExclusive 7 on a 10-character text give parts of 4, 3 and 3 characters.
 */
internal fun CutPoint.toSplit(path: Path, text: String): Split {
    return Split(
        path = path,
        type = type.id,
        endType = get(SPLITTING_END_STRATEGY_KEY),
        parts = Split.Parts(
            prefix = text.substring(0, start),
            middle = text.substring(start, endExclusive),
            suffix = text.substring(endExclusive, text.length),
        ),
        postprocessing = postprocessing,
    )
}

internal fun <T> List<T>.singleOrRandom(random: Random): T? = if (this.size == 1) this.first() else this.randomOrNull(random)

internal fun cutPoints(all: Boolean) {
    if (all) {
        System.setProperty("CE_ALL_CUT_POINTS", "true")
    } else {
        System.clearProperty("CE_ALL_CUT_POINTS")
    }
}

internal fun allCutPoints(): Boolean = System.getProperty("CE_ALL_CUT_POINTS") != null

/**
 * From a given collection of [CutPoint]s select no more than a given by setting experimental maximum number of cut points.
 *
 * Important: does not sort resulting cut points collection.
 */
internal fun <T> selectCuts(cuts: List<T>, numberOfSplits: Int, random: Random): List<T> {
    val distinct = cuts.distinct()
    // A negative limit means no limit; for example, 5 distinct cuts with limit 3 are shuffled and
    // 3 are kept, while with limit 5 all 5 stay in input order.
    return if (numberOfSplits < 0 || distinct.size <= numberOfSplits) {
        distinct
    } else {
        distinct.asSequence()
            .shuffled(random) // take randomly numberOfSplits
            .take(numberOfSplits)
            .toList()
    }
}

internal fun sortCuts(cuts: List<CutPoint>): List<CutPoint> {
    return cuts.sortedWith(compareBy<CutPoint> { it.start }.thenBy { it.endExclusive })
}

fun List<CutPoint>.selectCutsAndSort(configuration: SplittingConfiguration.File): List<CutPoint> =
    selectCuts(this, configuration.splitsPerFile, configuration.random).let(::sortCuts)
