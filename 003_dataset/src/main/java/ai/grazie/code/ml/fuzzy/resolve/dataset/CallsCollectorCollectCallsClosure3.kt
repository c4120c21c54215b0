/*
 * Turns one parsed source file into a lazy flow of usage entries: it bumps a shared file counter,
 * derives a path relative to the project root's parent, extracts function calls from the syntax
 * tree and maps them through MapNotNullCollector only when the flow is collected.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.getFunctionsCalls

import java.io.File
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

class CallsCollectorCollectCallsClosure3(
    private val filesProcessed: AtomicReference<AtomicInteger?>,
    private val projectRoot: File
) : suspend (CallsCollectorInfo) -> Flow<UsageInfo> {
    override suspend operator fun invoke(info: CallsCollectorInfo): Flow<UsageInfo> {
        val (file, language, text, ast) = info
        return try {
            if (filesProcessed.get()!!.incrementAndGet() % 1000 == 0) {
                println("Files processed: ${filesProcessed.get()}")
            }
            // E.g. root /a/proj and file /a/proj/src/X.kt yield proj/src/X.kt, so the root
            // folder's own name stays in the path.
            val usageFilename = projectRoot.toPath().parent.relativize(file.toPath()).toString()
            val callsFlow = getFunctionsCalls(ast, language).asFlow()
            // Maps each found call to a usage entry, skipping those without one
            object : Flow<UsageInfo> {
                override suspend fun collect(collector: FlowCollector<UsageInfo>) {
                    callsFlow.collect(
                        MapNotNullCollector<UsageInfo>(
                            collector, usageFilename, text, language, ast
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Only failures raised before the flow is returned reach here, and the caller then
            // gets no entries for this file.
            println("Error during AST API request: ${file.path}: ${e.message}")
            emptyFlow()
        }
    }
}
