package ai.grazie.code.features.common.completion

import ai.grazie.code.features.completion.tasks.takeUntilTimeout as takeUntilTimeoutInTasks
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/**
 * Marks a feature the code engine offers to its host.
 */
interface AiCodeFeature

/**
 * Completes the code at a place: [execute] gives the completion text for [offset] in the file at
 * [path], or null when there is none.
 */
interface AiRawCompletionFeature<Path> : AiCodeFeature {
    suspend fun isApplicable(path: Path, offset: Int): Boolean

    suspend fun execute(path: Path, offset: Int): String?
}

/**
 * Each element once, in the order first seen.
 */
fun <T> Flow<T>.distinct(): Flow<T> = flow {
    val seen = HashSet<T>()
    collect { if (seen.add(it)) emit(it) }
}

/**
 * Elements of this flow until it completes or [timeout] elapses, whichever comes first.
 */
fun <T : Any> Flow<T>.takeUntilTimeout(timeout: Duration): Flow<T> = takeUntilTimeoutInTasks(timeout)
