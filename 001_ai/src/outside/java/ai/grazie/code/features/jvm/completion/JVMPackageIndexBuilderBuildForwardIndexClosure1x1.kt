package ai.grazie.code.features.jvm.completion

import java.nio.file.Path
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlin.Pair

/**
 * Flow is cold: nothing in the batch is read until a collector subscribes, and each collection
 * runs the inner body again.
 */
internal class JVMPackageIndexBuilderBuildForwardIndexClosure1x1 : suspend (List<Path>) -> Flow<Pair<Path, String>> {
    // Wraps a batch of paths into a flow of (path, package) pairs.
    override suspend operator fun invoke(paths: List<Path>): Flow<Pair<Path, String>> =
        flow(JVMPackageIndexBuilderBuildForwardIndexClosure1x1x1(paths))
}
