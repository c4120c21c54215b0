/*
 * Runs inside the coroutineScope opened by LLMDummyResolver.run. A writer coroutine on the IO
 * dispatcher drains the channel into outputFile. Meanwhile the calling coroutine decodes each
 * input line as UsageInfo JSON, resolves the usages on the Default dispatcher, and sends each
 * encoded result to the channel. Closing the channel at the end lets the writer finish and the
 * scope complete.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import ai.grazie.code.ml.fuzzy.resolve.dataset.IJDataPoint
import ai.grazie.code.ml.fuzzy.resolve.dataset.jsonSerializer
import ai.grazie.code.ml.fuzzy.resolve.utils.UsageInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.chunked
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString

internal class LLMDummyResolverRunTotalTimeClosure1x1x1(
    private val lines: Sequence<String>,
    private val resolver: LLMDummyResolver,
    private val ijUsages: Map<String, IJDataPoint>?,
    private val writeChannel: Channel<String>
) : suspend (CoroutineScope) -> Boolean {

    override suspend fun invoke(scope: CoroutineScope): Boolean {
        // Writer drains the channel in batches while results are produced below
        scope.launch(Dispatchers.IO) {
            // The output file is opened without append, so any earlier contents are replaced.
            resolver.outputFile.toFile().bufferedWriter()
                .use { out ->
                    writeChannel.receiveAsFlow()
                        .chunked(1000)
                        .collect { batch ->
                            out.write(batch.joinToString("\n"))
                            // Lines within a batch are joined by newlines, and a trailing newline
                            // is added so consecutive batches still give one JSON object per line.
                            // Flushing after each batch makes partial output visible while work
                            // continues.
                            out.newLine()
                            out.flush()
                        }
                }
        }

        resolver.resolveCalls(
            resolver.projectRoot,
            lines.map { line -> jsonSerializer.decodeFromString<UsageInfo>(line) }.asFlow(),
            ijUsages
        ).flowOn(Dispatchers.Default).collect { result ->
            writeChannel.send(jsonSerializer.encodeToString<LLMFuzzyResolveDataPoint>(result))
        }
        // Without this close, receiveAsFlow never completes, so the writer and the enclosing
        // coroutineScope would never finish.
        return writeChannel.close()
    }
}
