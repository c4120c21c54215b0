/*
 * Picks the concrete AgentToEnvironmentMessage subtype from a JSON object's type field before
 * decoding, so one serializer reads both kinds.
 */
package ai.grazie.code.agents.core.model.message

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Reads an [AgentToEnvironmentMessage] by its `type` field: `tool_call` or `termination`.
 */
public object AgentToEnvironmentMessageDeserializer :
    JsonContentPolymorphicSerializer<AgentToEnvironmentMessage>(AgentToEnvironmentMessage::class) {
    /**
     * A missing type field gives null here, and the error reports it as "Unknown agent message
     * type: null". An element that is not an object makes jsonObject throw before any subtype is
     * chosen.
     */
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<AgentToEnvironmentMessage> =
        when (val type = element.jsonObject["type"]?.jsonPrimitive?.content) {
            "tool_call" -> AgentToEnvironmentMessage.ToolCall.serializer()
            "termination" -> AgentToEnvironmentMessage.Termination.serializer()
            else -> throw SerializationException("Unknown agent message type: $type")
        }
}
