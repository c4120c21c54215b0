/*
 * Collects each emitted (Path, String) pair into the mutable map held by a shared AtomicReference.
 */
package ai.grazie.code.features.jvm.completion

import java.nio.file.Path
import java.util.concurrent.atomic.AtomicReference
import kotlin.Pair
import kotlinx.coroutines.flow.FlowCollector

class JVMPackageIndexBuilderBuildLambdaInlinedFoldClosure3x1<T>(val accumulator: AtomicReference<Any?>) : FlowCollector<T> {
    @Suppress("UNCHECKED_CAST")
    override suspend fun emit(value: T) {
        // A repeated path overwrites its earlier string, and a value that is not a Pair throws
        // ClassCastException.
        val (k, v) = value as Pair<Path, String>
        val acc = accumulator.get() as MutableMap<Path, String>
        acc[k] = v
        accumulator.set(acc)
    }
}
