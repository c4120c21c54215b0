/*
 * Acts as a Ktor download progress listener that throttles debug logging through a time mark
 * shared with its creator. The creator must set the mark before the first callback, because it is
 * read with !!. Each logged line resets the mark, so the next line waits another full second.
 */
package ai.grazie.code.agents.ideformer.executable

import io.ktor.client.content.ProgressListener
import java.util.concurrent.atomic.AtomicReference
import kotlin.time.Duration.Companion.seconds
import kotlin.time.ExperimentalTime
import kotlin.time.TimeSource
import kotlin.time.TimeSource.Monotonic.ValueTimeMark

// Logs download progress at most once per second until the download completes
@OptIn(ExperimentalTime::class)
internal class IdeFormerExecutableDownloaderDownloadExecutableClosure5x1(
    private val mark: AtomicReference<ValueTimeMark?>,
) : ProgressListener {
    override suspend fun onProgress(received: Long, total: Long?) {
        // An unknown total is shown as ??? in the log line.
        val maxSize = total?.let { DataSize(it) } ?: "???"
        // The final callback, where received equals total, is never logged.
        if (total != null && received == total) return

        mark.get()!!.elapsedNow()
            .takeIf { it >= 1.seconds }
            ?: return

        IdeFormerExecutableDownloader.logger.debug { "${DataSize(received)} / $maxSize" }
        mark.set(TimeSource.Monotonic.markNow())
    }
}
