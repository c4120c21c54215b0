/*
 * Drains the started process's stdout until the stream ends, logging each line at info level so
 * the pipe does not fill up.
 */
package ai.grazie.code.agents.ideformer.daemon

import kotlinx.coroutines.CoroutineScope

internal class IdeFormerDaemonManagerTryStartServiceClosure4(
    private val process: Process,
    private val manager: IdeFormerDaemonManager
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope): Unit = process.inputStream.bufferedReader().useLines {
        it.forEach { line -> manager.logger.info { line } }
    }
}
