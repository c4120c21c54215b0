package ai.grazie.code.features.common.completion.context.strategy

import ai.grazie.code.features.common.completion.context.CollectedContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.flow
import kotlin.time.Duration

/**
 * A context collection strategy under the [name] callers pick it by, with a [description] for
 * people.
 */
interface LegacyContextCollectionStrategy<Path> {
    val name: String
    val description: String

    suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, caret: Int)
}

/**
 * The contexts of this strategy for [caret] in [path], as a cold flow.
 */
fun <Path> LegacyContextCollectionStrategy<Path>.contexts(path: Path, caret: Int): Flow<CollectedContext<Path>> =
    flow { emitContexts(path, caret) }

/**
 * A [ContextCollectionStrategy] under a name: built by [strategy] on first use, run with
 * [preScoreLimit] and [softTimeout].
 */
class LegacyContextCollectionStrategyDelegate<Path>(
    override val name: String,
    override val description: String,
    strategy: () -> ContextCollectionStrategy<Path>,
    private val preScoreLimit: Int,
    private val softTimeout: Duration,
) : LegacyContextCollectionStrategy<Path> {
    /**
     * Built on the first emitContexts and reused afterwards. Kotlin's default lazy is
     * synchronized, so concurrent first calls build it once.
     */
    private val strategy by lazy(strategy)

    override suspend fun FlowCollector<CollectedContext<Path>>.emitContexts(path: Path, caret: Int) {
        // The whole list is collected, possibly from the cache, before the first emit. Nothing
        // reaches the flow until collection ends.
        strategy.collectContext(path, caret, preScoreLimit, softTimeout).forEach { emit(it) }
    }
}
