/*
 * Forwards only paths whose size, as reported by the resolver's fs, is strictly below
 * configuration.fileSizeLimit. All other paths are dropped silently.
 */
package ai.grazie.code.features.kotlin.completion.context

import kotlinx.coroutines.flow.FlowCollector

public class SizeLimitFilterCollector<Path>(
    private val downstream: FlowCollector<Path>,
    private val resolver: KotlinImportsResolver<Path>,
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        if (resolver.fs.size(value) < resolver.configuration.fileSizeLimit) downstream.emit(value)
    }
}
