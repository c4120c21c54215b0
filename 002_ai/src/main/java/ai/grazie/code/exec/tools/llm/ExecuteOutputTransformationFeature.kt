/*
 * Turns a command's execution result into text a language model can consume, passing short output
 * through and condensing longer output with a summarising prompt. transform returns internal
 * errors as they are, then has output render process or timeout results as markdown, and the
 * length of that markdown picks the path. Mid-sized text goes straight to summarize, while
 * oversized text is first cut to its head and tail. summarize builds a system and user prompt,
 * optionally focused on the caller's query, runs it on the configured executor and model, and
 * returns the text of the last reply.
 */
package ai.grazie.code.exec.tools.llm

import ai.grazie.code.exec.model.TerminalExecutionProvider.ExecutionResult
import ai.grazie.code.exec.tools.ExecuteToolResult
import ai.grazie.code.exec.tools.ExecuteToolResult.Kind
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.markdown.markdown
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Helps to transform the output of [Tool]s into a format that is suitable for [LLM] to consume.
 * Depending on the size of the output, it may decide to summarise,
 * truncate, or return the output directly.
 */
public class ExecuteOutputTransformationFeature(
    private val executor: PromptExecutor,
    private val model: LLModel,
) : AiCodeFeature {
    companion object {
        private val logger = KotlinLogging.logger {}

        /**
         * Lengths are counted in characters of the rendered markdown, not of raw stdout.
         */
        private const val DIRECT_OUTPUT_LIMIT = 2_000
        private const val LARGE_OUTPUT_LIMIT = 256_000
        /**
         * Half of LARGE_OUTPUT_LIMIT, so any text long enough to be truncated has a head and tail
         * that never overlap.
         */
        private const val TRUNCATE_LIMIT = 128_000
    }

    public suspend fun transform(
        result: ExecutionResult,
        command: String,
        query: String?,
    ): ExecuteToolResult {
        // Internal errors skip rendering and summarising, so their message is returned directly
        // whatever its length.
        if (result is ExecutionResult.Internal) {
            return ExecuteToolResult(result, result.error, Kind.DIRECT)
        }

        val content = output(result)
        // Ranges are half-open: 1,999 characters is returned directly, 2,000 up to 255,999 is
        // summarised, and 256,000 or more is truncated and then summarised.
        return when (content.length) {
            in 0..<DIRECT_OUTPUT_LIMIT -> {
                ExecuteToolResult(result, content, Kind.DIRECT)
            }
            in DIRECT_OUTPUT_LIMIT..<LARGE_OUTPUT_LIMIT -> {
                val summarized = summarize(content, command, query)
                ExecuteToolResult(result, summarized, Kind.SUMMARISED)
            }
            else -> {
                // For 300,000 characters this keeps the first 128,000 and the last 128,000 with
                // the marker between them, dropping 44,000 from the middle; the result is slightly
                // over 256,000 characters and is summarised without another length check.
                val truncated = content.take(TRUNCATE_LIMIT) +
                        "\n\n[...TRUNCATED...]\n\n" + content.takeLast(TRUNCATE_LIMIT)
                val summarized = summarize(truncated, command, query)
                ExecuteToolResult(result, summarized, Kind.TRUNCATED)
            }
        }
    }

    /**
     * The exit code or timeout heading is always written, while STDOUT and STDERR sections appear
     * only when that stream has text.
     */
    private fun output(result: ExecutionResult): String {
        return when (result) {
            is ExecutionResult.Internal -> result.error
            is ExecutionResult.Process -> markdown {
                h2("CODE")
                +result.code.toString()

                if (result.stdout.isNotEmpty()) {
                    h2("STDOUT")
                    codeblock(result.stdout)
                }

                if (result.stderr.isNotEmpty()) {
                    h2("STDERR")
                    codeblock(result.stderr)
                }
            }
            is ExecutionResult.TimedOutProcess -> markdown {
                h2("TIMEOUT")
                +"Timeout after ${result.timeout.inWholeSeconds} seconds"

                if (result.stdout.isNotEmpty()) {
                    h2("STDOUT")
                    codeblock(result.stdout)
                }

                if (result.stderr.isNotEmpty()) {
                    h2("STDERR")
                    codeblock(result.stderr)
                }
            }
        }
    }

    /**
     * The system message sets the extraction rules, and the user message carries the command and
     * its output, each wrapped in a code block.
     */
    private suspend fun summarize(output: String, command: String, query: String?): String {
        val prompt = prompt("code-engine-transform-output-command") {
            system {
                markdown {
                    +"You are a specialized assistant that analyzes and extracts essential information from command-line outputs."
                    +"Your job is to distill large terminal command outputs into concise, information-rich responses that capture the most relevant information queried by user."

                    +"PURPOSE:"
                    +"Your work helps users process large terminal outputs efficiently."
                    +"You act as an intelligent filter that can identify and extract critical information from overwhelming amounts of text."

                    // Without a query, the model is given no focus and extracts generally relevant
                    // information.
                    if (query != null) {
                        +"CRITICAL INSTRUCTION:"
                        +"FOCUS YOUR ANALYSIS SPECIFICALLY ON ADDRESSING USER'S QUERY: \"$query\""
                    }

                    +"GUIDING PRINCIPLES:"
                    numbered {
                        item("RELEVANCE: Focus heavily on addressing the specific query intent")
                        item("COMPLETENESS: Preserve all important details and key information related to the query")
                        item("ERROR PRESERVATION: Retain all errors, warnings, issues, assertion blocks, and test results with their exact details")
                        item("TECHNICAL PRECISION: Preserve exact error messages, file paths, and specific technical details needed for debugging")
                        item("CONCISENESS: Remove redundant or verbose information while keeping essential content")
                        item("STRUCTURE: Organize information in a way that best serves understanding - sometimes this means transforming into lists, other times preserving original formatting with code blocks (```) when the original structure is already optimal or precision matters")
                        item("INSIGHT: Extract meaningful patterns and implications from the data")
                    }

                    +"Remember that the goal is to extract signal from noise while preserving all critical information that would help a developer understand and act on the command output."
                }
            }

            user {
                markdown {
                    +"Process this command output and provide the most relevant information based on the specified query."
                    +"COMMAND:"
                    codeblock(command)
                    +"COMMAND OUTPUT:"
                    codeblock(output)
                }
            }
        }

        // Each call runs a fresh model request, so summarising costs a model round trip every time
        // the output reaches 2,000 characters.
        val summarized = executor.execute(prompt, model, emptyList())
        logger.info { "Summarized output for query '$query'" }

        // Only the content of the last returned message is used as the summary.
        return summarized.last().content
    }
}
