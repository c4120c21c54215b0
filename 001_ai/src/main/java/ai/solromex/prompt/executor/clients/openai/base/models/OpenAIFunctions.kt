package ai.solromex.prompt.executor.clients.openai.base.models

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * The function a tool call names, with its [arguments] as a JSON string.
 */
@Serializable
public class OpenAIFunction(
    public val name: String,
    public val arguments: String
)

/**
 * A part of a streamed function call; name and arguments arrive piece by piece.
 */
@Serializable
public class OpenAIStreamFunction(
    public val name: String? = null,
    public val arguments: String? = null
)

/**
 * A function offered to the model as a tool: its [parameters] are a JSON schema.
 */
@Serializable
public class OpenAIToolFunction(
    public val name: String,
    public val description: String? = null,
    public val parameters: JsonObject? = null
)
