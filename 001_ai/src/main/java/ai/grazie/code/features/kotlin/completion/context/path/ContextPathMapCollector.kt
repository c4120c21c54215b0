/*
 * Forwards each raw path emitted into it to the downstream collector, wrapped as a ContextPath
 * tagged "PackageDistance".
 */
package ai.grazie.code.features.kotlin.completion.context.path

import ai.grazie.code.features.common.completion.context.path.ContextPath
import kotlinx.coroutines.flow.FlowCollector

public class ContextPathMapCollector<Path>(
    private val collector: FlowCollector<ContextPath<Path>>,
) : FlowCollector<Path> {
    override suspend fun emit(value: Path) {
        collector.emit(ContextPath(value, "PackageDistance"))
    }
}
