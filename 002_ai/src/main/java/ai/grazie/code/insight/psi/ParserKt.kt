package ai.grazie.code.insight.psi

import com.intellij.platform.syntax.CancellationProvider
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive

/**
 * The counter is captured per provider and is not synchronized, so each returned provider belongs
 * to one parse; calls 0, 100, 200 check the job.
 */
fun Job.cancellationProvider(): CancellationProvider {
  var counter = 0
  return CancellationProvider {
    // only check the job on every 100th call
    if (counter++ % 100 == 0) {
      ensureActive()
    }
  }
}
