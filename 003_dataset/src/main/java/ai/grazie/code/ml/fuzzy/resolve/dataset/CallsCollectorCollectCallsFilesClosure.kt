/*
 * Lists every path under the project root, the root itself included, directories as well as files,
 * as a lazily filled stream.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.stream.Stream

import kotlinx.coroutines.CoroutineScope

class CallsCollectorCollectCallsFilesClosure(private val projectRoot: File) : suspend (CoroutineScope) -> Stream<Path> {
    override suspend operator fun invoke(scope: CoroutineScope): Stream<Path> {
        return Files.walk(projectRoot.toPath())
    }
}
