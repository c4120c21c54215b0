// Stands in for the LLM service behind the API gateway: the chat stream and the terminal tasks, with answers
// computed from each request (part of GatewayStandIn).
package ai.grazie.gateway.standin

import ai.grazie.api.gateway.api.llm.LlmAPI
import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.llm.api.model.ChatModels.Stream.V9.LLMData
import ai.grazie.llm.api.model.ChatModels.Stream.V9.Request
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageTool
import ai.grazie.model.llm.chat.v5.LLMChatToolMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

internal object LlmRoutes {
    /** Streams the answer when [route] is the chat stream or a terminal task; false for any other route. */
    fun serve(exchange: HttpExchange, route: String, body: String): Boolean {
        val events = when {
            route == LlmAPI.Chat.Stream.V9.path ->
                chat(JSON.Default.parse(Request.serializer(), body)).map { JSON.Default.string(LLMData.serializer(), it) } + "end"
            route.startsWith("/task/stream/v4/terminal-") -> {
                val parameters = JSON.Default.parse(TaskAPI.Stream.V4.Request.serializer(), body).parameters.data
                words(terminal(route.substringAfterLast('/'), parameters)).map { """{"type":"Content","content":${JsonPrimitive(it)}}""" } +
                    """{"event_type":"end"}"""
            }
            else -> return false
        }
        exchange.responseHeaders.add("Content-Type", "text/event-stream")
        exchange.sendResponseHeaders(200, 0)
        exchange.responseBody.bufferedWriter().use { out -> events.forEach { out.write("data: $it\n\n"); out.flush() } }
        return true
    }

    // Calls of the offered tools the last user message names that were not called since, each call's arguments taken
    // from the words after the tool's name; else after tool results, text naming those since the last message of
    // another kind; else the last message upper-cased. With a JSON schema as response format, the text's words fill a
    // JSON object following it.
    private fun chat(request: Request): List<LLMData> {
        val messages = request.chat.messages.toList()
        val format = request.parameters.getJson(LLMParameters.ResponseFormat)?.let { JSON.Default.parse(LLMResponseFormat.serializer(), it.value) }
        val schema = (format as? LLMResponseFormat.Json)?.schema?.let { JSON.Default.json.parseToJsonElement(it.content).jsonObject }
        val user = messages.indexOfLast { it is LLMChatUserMessage }
        val called = messages.drop(user + 1).filterIsInstance<LLMChatAssistantMessageTool>().map { it.toolName }.toSet()
        val tools = request.parameters.getJson(LLMParameters.Tools)?.let { JSON.Default.parse(ListSerializer(LLMTool.serializer()), it.value) }.orEmpty()
        val said = messages.getOrNull(user)?.content.orEmpty().split(Regex("\\s+")).map { it.trimEnd(',', '.') }.filter { it.isNotEmpty() }
        val named = said.indices.mapNotNull { i -> tools.firstOrNull { it.name == said[i] }?.let { i to it } }
        val pending = named.filter { (_, tool) -> tool.name !in called }
        if (pending.isEmpty() && messages.last() is LLMChatToolMessage) {
            val results = messages.takeLastWhile { it is LLMChatToolMessage || it is LLMChatAssistantMessageTool }
                .filterIsInstance<LLMChatToolMessage>().joinToString(" and ") { it.content.orEmpty() }
            return answer("Results: $results", schema, upper = false)
        }
        if (pending.isEmpty()) return answer(messages.last().content.orEmpty(), schema, upper = true)
        val calls = pending.mapIndexed { n, (i, tool) ->
            val rest = said.subList(i + 1, named.firstOrNull { it.first > i }?.first ?: said.size).toMutableList()
            val parameters = tool.parameters?.let { JSON.Default.json.parseToJsonElement(it.schema.content).jsonObject } ?: JsonObject(emptyMap())
            val arguments = fill(parameters, rest, last = true).toString()
            // The arguments come in two pieces; only the first carries the call's id and name
            listOf(
                LLMData.ToolCall(parallelToolIndex = n, id = "call-${messages.size}-$n", name = tool.name, content = arguments.take(arguments.length / 2)),
                LLMData.ToolCall(parallelToolIndex = n, content = arguments.drop(arguments.length / 2)),
            )
        }
        return calls.flatten() + LLMData.FinishMetadata("tool_calls")
    }

    private fun answer(text: String, schema: JsonObject?, upper: Boolean): List<LLMData> {
        val content = if (schema != null) fill(schema, text.split(Regex("\\s+")).map { it.trim { c -> c in "`*\"'()[],;:" } }.filter { it.isNotEmpty() }.toMutableList()).toString()
        else if (upper) text.uppercase() else text
        return words(content).map { LLMData.Content(it) } + LLMData.FinishMetadata("stop")
    }

    // A value following [schema], taken from [words]: an enum's first value, the first of alternatives, an object's
    // properties in turn, arrays last (absent when nothing is left for them), a string the next word that is not a
    // number (in the [last] object without arrays, its last string all the words left), a number the next number, a
    // boolean false, an array one item per word left, each of its strings being that [word]. The words of a text
    // to fill lose the marks around them.
    private fun fill(schema: JsonObject, words: MutableList<String>, last: Boolean = false, word: String? = null): JsonElement? {
        schema["enum"]?.let { return it.jsonArray.first() }
        schema["anyOf"]?.let { return fill(it.jsonArray.first().jsonObject, words, last, word) }
        fun next(number: Boolean) = if (word != null) word.takeIf { !number || it.toLongOrNull() != null }
            else words.firstOrNull { (it.toLongOrNull() != null) == number }?.also { words.remove(it) }
        return when (schema["type"]?.jsonPrimitive?.content) {
            "object" -> {
                val properties = schema["properties"]?.jsonObject.orEmpty()
                fun type(property: JsonElement) = property.jsonObject["type"]?.jsonPrimitive?.content
                val arrays = properties.values.any { type(it) == "array" }
                val rest = properties.entries.lastOrNull { type(it.value) == "string" }?.key.takeIf { last && !arrays }
                // The arrays take the words the other properties leave
                JsonObject(properties.entries.sortedBy { type(it.value) == "array" }.mapNotNull { (name, property) ->
                    if (name == rest && words.isNotEmpty()) name to JsonPrimitive(words.joinToString(" ").also { words.clear() })
                    else fill(property.jsonObject, words, word = word)?.let { name to it }
                }.toMap())
            }
            "array" -> JsonArray(if (word != null) emptyList() else words.toList().also { words.clear() }.mapNotNull { fill(schema["items"]!!.jsonObject, words, word = it) })
            "integer", "number" -> next(number = true)?.let { JsonPrimitive(it.toLong()) }
            "boolean" -> JsonPrimitive(false)
            else -> next(number = false)?.let { JsonPrimitive(it) }
        }
    }

    private fun terminal(task: String, parameters: JsonObject): String {
        fun text(name: String, obj: JsonObject = parameters) = obj[name]?.jsonPrimitive?.content.orEmpty()
        val device = parameters["device"]?.jsonObject ?: JsonObject(emptyMap())
        val terminal = parameters["terminal"]?.jsonObject ?: JsonObject(emptyMap())
        val history = parameters["history"]?.jsonObject?.get("history")?.jsonArray.orEmpty().map { text("command", it.jsonObject) }
        return when (task) {
            "terminal-explain-command" ->
                "`${text("command")}` runs ${text("command").substringBefore(' ')} in ${text("shell", terminal)} on ${text("os", device)}"
            "terminal-fix-command" -> parameters["command"]!!.jsonObject.let { entry ->
                "`${text("command", entry)}` failed with exit code ${text("exitCode", entry)}: ${text("error", entry).trim()}"
            }
            "terminal-predict-next-command" -> history.lastOrNull { it.startsWith(text("prefix")) } ?: text("prefix")
            "terminal-text-to-command" -> text("request").split(' ').let { (COMMANDS[it.first()] ?: it.first()) + it.drop(1).joinToString("") { w -> " $w" } }
            else -> "no task $task"
        }
    }

    // The text in pieces of one word each, the spaces kept
    private fun words(text: String): List<String> = Regex("\\S+\\s*").findAll(text).map { it.value }.toList()

    private val COMMANDS = mapOf("list" to "ls", "show" to "cat", "print" to "echo", "remove" to "rm")
}
