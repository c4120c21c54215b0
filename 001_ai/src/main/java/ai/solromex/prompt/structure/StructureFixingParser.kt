/*
 * Reads model text as a typed value, asking the model to repair it when reading fails. parse
 * catches the structure reader's IllegalArgumentException and passes the text, error and schema to
 * fix. fix sends its prompt through the caller's executor, and the answer becomes the text of the
 * next try.
 */
package ai.solromex.prompt.structure

import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.message.Message
import ai.solromex.prompt.params.LLMParams

/**
 * Reads structured answers; when an answer does not fit its structure, [model] is asked up to
 * [retries] times to correct it.
 */
public class StructureFixingParser(
    private val model: LLModel,
    private val retries: Int,
) {
    /** Reads [content] as [structure], correcting it with [executor] when needed. */
    public suspend fun <TStructure> parse(
        executor: PromptExecutor,
        structure: StructuredData<TStructure, *>,
        content: String,
    ): TStructure {
        var current = content
        var attempt = 0
        while (true) {
            try {
                return structure.parse(current)
            } catch (e: IllegalArgumentException) {
                // The post-increment counts fixes. With retries = 2 the third failure throws, so
                // at most two fixes run; with 0 the first error is rethrown.
                if (attempt++ == retries) throw e
                current = fix(executor, structure, current, e)
            }
        }
    }

    private suspend fun fix(executor: PromptExecutor, structure: StructuredData<*, *>, content: String, error: Exception): String {
        // The when must cover every Schema subtype, so a new subtype stops this from compiling
        // until it is handled here.
        val schema = when (val schema: LLMParams.Schema = structure.schema) {
            is LLMParams.Schema.JSON -> schema.schema.toString()
        }
        val request = prompt("structure-fixing") {
            system(
                "The content given does not fit its schema. Answer with the corrected content only, " +
                    "keeping its data and following this schema:\n$schema"
            )
            user {
                markdown {
                    +"Content:"
                    codeblock(content)
                    +"Error:"
                    codeblock(error.message ?: error.toString())
                }
            }
        }
        // No tools are offered, and only assistant text is kept, so an answer made only of tool
        // calls gives an empty string to the next parse.
        return executor.execute(request, model, emptyList())
            .filterIsInstance<Message.Assistant>()
            .joinToString("\n") { it.content }
    }
}
