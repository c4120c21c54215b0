/*
 * Sends a prompt to a chat obtained from the LLMChatServiceProvider and turns the streamed reply
 * into response messages. execute converts each prompt message into the matching chat message. It
 * then builds the request attributes: a tools entry only when tools are given, and a response
 * format when the prompt carries a JSON schema. Next it collects the stream, joining text pieces
 * into one answer and merging tool-call pieces by their index. The private schema functions turn
 * tool descriptors into JSON schema objects, recursing through list items and nested objects.
 */
package ai.jetbrains.code.prompt.executor.clients.grazie.koog

import ai.grazie.llm.services.LLMChatServiceProvider
import ai.grazie.model.llm.chat.response.LLMResponseFormat
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageText
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessageTool
import ai.grazie.model.llm.chat.v5.LLMChatSystemMessage
import ai.grazie.model.llm.chat.v5.LLMChatToolMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.data.stream.LLMStreamText
import ai.grazie.model.llm.data.stream.LLMStreamToolCall
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import ai.grazie.utils.json.JSONObject
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.params.LLMParams
import ai.solromex.prompt.message.Message
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray

/**
 * Runs prompts on the LLM service behind the API gateway: the model's id names the profile that [services] serves,
 * the tools go along as the tools parameter, a schema as the response format, and the streamed answer is gathered into text or tool calls.
 */
public class GatewayPromptExecutor(private val services: LLMChatServiceProvider) : PromptExecutor {
    override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
        // A tool call or result without an id is passed on with an empty string as its id.
        val chat = LLMChat(prompt.messages.map { message ->
            when (message) {
                is Message.System -> LLMChatSystemMessage(message.content)
                is Message.User -> LLMChatUserMessage(message.content)
                is Message.Assistant -> LLMChatAssistantMessageText(message.content)
                is Message.Tool.Call -> LLMChatAssistantMessageTool(message.id ?: "", message.tool, message.content)
                is Message.Tool.Result -> LLMChatToolMessage(message.id ?: "", message.tool, message.content)
            }
        }.toTypedArray())
        // With no tools the attributes stay empty. Otherwise every descriptor becomes an LLMTool
        // whose parameters are its schema, and the whole list is serialized as one JSON string.
        // The value is a var because a response format may be added below.
        var parameters = if (tools.isEmpty()) Attributes() else Attributes().put(
            LLMParameters.Tools,
            Attributes.Value.Json(JSON.Default.string(tools.map { LLMTool(it.name, it.description, LLMTool.Parameters(JSONObject(schema(it).toString()))) })),
        )
        // A prompt asking for a structure asks the model for JSON following its schema
        when (val structure = prompt.params.schema) {
            is LLMParams.Schema.JSON -> parameters = parameters.put(
                LLMParameters.ResponseFormat,
                Attributes.Value.Json(JSON.Default.string<LLMResponseFormat>(LLMResponseFormat.Json(structure.name, JSONObject(structure.schema.toString())))),
            )
            // A prompt without a schema adds no response format.
            null -> Unit
        }

        // Receives all text pieces of the stream in arrival order.
        val text = StringBuilder()
        // Tool calls arrive in pieces: the first piece of each parallel call carries its id and name
        val calls = sortedMapOf<Int, Triple<String?, String?, StringBuilder>>()
        // The model's id is used as the profile id.
        services.getChatsOrFail(LLMProfileID(model.id)).chat(chat, parameters).collect { data ->
            when (data) {
                is LLMStreamText -> text.append(data.content)
                is LLMStreamToolCall -> {
                    // The first piece for an index fixes the call's id and name. A later piece
                    // only fills an id or name that is still null, and appends its content to the
                    // arguments. For example, pieces (0, "a", "read", "{\"p") and then (0, null,
                    // null, "\":1}") give id "a", name "read" and arguments {"p":1}.
                    val (id, name, arguments) = calls[data.index] ?: Triple(data.id, data.name, StringBuilder())
                    calls[data.index] = Triple(id ?: data.id, name ?: data.name, arguments.append(data.content))
                }
                else -> Unit
            }
        }
        // Text is returned only when no tool call arrived. If both arrived, the text is dropped.
        if (calls.isEmpty()) return listOf(Message.Assistant(text.toString()))
        // The sorted map yields calls in ascending index order. A call that never got a name gets
        // an empty name, while a null id is passed on as null.
        return calls.values.map { (id, name, arguments) -> Message.Tool.Call(id, name ?: "", arguments.toString()) }
    }

    // The JSON schema of the tool's arguments: an object of its parameters, the required ones listed
    private fun schema(tool: ToolDescriptor): JsonObject = objectSchema(tool.requiredParameters + tool.optionalParameters, tool.requiredParameters.map { it.name })

    /**
     * Every parameter becomes a property, but only the names in required are listed under
     * required. With no parameters, both are empty.
     */
    private fun objectSchema(properties: List<ToolParameterDescriptor>, required: List<String>): JsonObject = buildJsonObject {
        put("type", "object")
        put("properties", JsonObject(properties.associate { it.name to schema(it.type, it.description) }))
        putJsonArray("required") { required.forEach { add(kotlinx.serialization.json.JsonPrimitive(it)) } }
    }

    /**
     * Scalar types map to their JSON type. A list recurses on its item type without a description,
     * and a nested object reuses objectSchema. A non-null description is added beside the type, so
     * a String parameter described as "path" gives {"type":"string","description":"path"}.
     */
    private fun schema(type: ToolParameterType, description: String?): JsonObject = when (type) {
        ToolParameterType.String -> buildJsonObject { put("type", "string") }
        ToolParameterType.Integer -> buildJsonObject { put("type", "integer") }
        ToolParameterType.Boolean -> buildJsonObject { put("type", "boolean") }
        is ToolParameterType.List -> buildJsonObject { put("type", "array"); put("items", schema(type.itemsType, null)) }
        is ToolParameterType.Object -> objectSchema(type.properties, type.requiredProperties)
    }.let { if (description == null) it else JsonObject(it + ("description" to kotlinx.serialization.json.JsonPrimitive(description))) }
}
