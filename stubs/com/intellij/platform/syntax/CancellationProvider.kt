// Stand-in for com.intellij.platform.syntax.CancellationProvider: lets a long parse be stopped.
package com.intellij.platform.syntax

/**
 * Called by the parser as it goes; throws when the work is to stop.
 */
fun interface CancellationProvider {
    fun checkCancelled()
}
