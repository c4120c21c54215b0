/*
 * Collects call usages from one project's source files as a flow and hands them to a writer
 * coroutine through a channel. run opens an unbounded string channel, launches a consumer on the
 * IO dispatcher, feeds it by collecting collectCalls, then closes the channel. collectCalls lists
 * paths under the root, keeps regular files that pass a per-file language check, parses each into
 * a syntax tree kept per path in fileToAstCache, and merges the per-file results.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo
import ai.grazie.code.ml.fuzzy.resolve.utils.getAst
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.streams.asSequence
import kotlin.time.measureTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

class CallsCollector(
    val fileToAstCache: ConcurrentHashMap<Path, SyntaxNode>,
    val projectRoot: File,
    val projectName: String,
    val languages: List<Language>,
    val outputFie: File
) {
    suspend fun run() {
        println("Start collecting calls from $projectName")

        val collectingTime = measureTime {
            try {
                // UNLIMITED capacity means sending never suspends, so collecting does not wait on
                // the consumer's pace.
                val writeChannel = Channel<String>(Channel.UNLIMITED)

                coroutineScope {
                    launch(Dispatchers.IO, block = CallsCollectorRunCollectingTimeClosure1x1x1(this@CallsCollector, writeChannel))

                    collectCalls(projectRoot, languages)
                        .flowOn(Dispatchers.Default)
                        .collect(CallsCollectorRunCollectingTimeClosure1x1x2(writeChannel))

                    // coroutineScope returns only when the launched child finishes, so the channel
                    // is closed once the flow is exhausted.
                    writeChannel.close()
                }
            } catch (e: Exception) {
                println("Error processing project $projectName: ${e.message}")
                e.printStackTrace()
            }
        }

        println("Collecting calls took $collectingTime for $projectName")
    }

    suspend fun collectCalls(
        projectRoot: File,
        languages: List<Language>
    ): Flow<UsageInfo> = withContext(Dispatchers.IO, CallsCollectorCollectCallsFilesClosure(projectRoot)).filter {
        Files.isRegularFile(it)
    }.map {
        it.toFile()
    }.filter { file ->
        languages.contains(runBlocking(block = CallsCollectorCollectCallsFilesClosure4x1(file)))
    }.asSequence().asFlow().let { files ->

        val filesProcessed = AtomicReference<AtomicInteger?>(AtomicInteger(0))

        // flatMapMerge runs up to its default concurrency of per-file flows at once.
        files.flatMapMerge { file ->
            flow {
                val path = file.toPath()

                // A file with no detected language ends its flow without emitting.
                val language = JVMLanguageProvider.language(path) ?: return@flow
                val text = JVMDocumentProvider.text(path).toString()
                // Files without an AST are skipped
                val ast = fileToAstCache.getOrPut(path) { getAst(text, language) ?: return@flow }
                emit(CallsCollectorInfo(file, language, text, ast))
            }.flowOn(Dispatchers.IO)
        }.flatMapMerge(transform = CallsCollectorCollectCallsClosure3(filesProcessed, projectRoot))
    }
}
