/*
 * Reads the started process's stderr line by line until the stream ends, logging every line as an
 * error. A line that matches the PID pattern sets the shared PID. The readiness line sets the
 * shared started flag. Both atomics come from the creator, so it can observe them while this
 * reader runs.
 */
package ai.grazie.code.agents.ideformer.daemon

import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope

internal class IdeFormerDaemonManagerTryStartServiceClosure3(
    private val process: Process,
    private val manager: IdeFormerDaemonManager,
    private val mark: TimeSource.Monotonic.ValueTimeMark,
    private val ideFormerStarted: AtomicBoolean,
    private val serverPid: AtomicLong
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = process.errorStream.bufferedReader().useLines {
        it.forEach { line ->
            manager.logger.error { line }

            // Remember the server PID once the server prints it
            IdeFormerDaemonManager.IDE_FORMER_SERVER_PID_MESSAGE_PATTERN.find(line)?.let {
                // groupValues[1] is the first capture group; toLong throws NumberFormatException
                // if that text is not a number.
                val newServerPid = it.groupValues[1].toLong()
                serverPid.set(newServerPid)
                manager.logger.info { "Found IdeFormer server process PID: $serverPid" }
            }

            // The server reports readiness with this line
            if (line.contains("(Press CTRL+C to quit)")) {
                // Time is measured from the mark passed in and printed in seconds with three
                // decimals, for example "2.345s".
                val timeTaken = mark.elapsedNow()
                manager.logger.info { "Started IdeFormer in ${timeTaken.toString(DurationUnit.SECONDS, decimals = 3)}" }
                ideFormerStarted.set(true)
            }
        }
    }
}
