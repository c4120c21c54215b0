/*
 * Ends a sequence once the consuming thread is interrupted, checked per element.
 */
package ai.grazie.code.features.common.cli.completion.splitting

import kotlin.sequences.Sequence

fun <T> Sequence<T>.takeUntilInterruption(): Sequence<T> {
    return takeWhile { !Thread.currentThread().isInterrupted }
}
