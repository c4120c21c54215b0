// Stand-in for fleet.com.intellij.openapi.progress.ProgressManager: cancellation checks; here a thread interrupt cancels.
package fleet.com.intellij.openapi.progress

import java.util.concurrent.CancellationException

object ProgressManager {
    @JvmStatic
    fun checkCanceled() {
        // IntelliJ throws ProcessCanceledException for a canceled indicator.
        if (Thread.currentThread().isInterrupted) throw CancellationException("Interrupted")
    }
}
