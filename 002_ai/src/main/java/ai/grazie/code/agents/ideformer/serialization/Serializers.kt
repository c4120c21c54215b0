/*
 * Builds the shared Json instance for IdeFormer messages. Its serializers module registers the
 * encode-only config serializers as contextual and adds IdeFormer-specific subclasses to two
 * polymorphic message hierarchies. The Json settings then fix property naming, default and null
 * handling, and drop the class discriminator.
 */
package ai.grazie.code.agents.ideformer.serialization

import ai.grazie.code.agents.core.model.message.EnvironmentToAgentMessage
import ai.grazie.code.agents.core.model.message.EnvironmentToolResultToAgentContent
import ai.grazie.code.agents.ideformer.model.agent.configs.IdeFormerAgentConfig
import ai.grazie.code.agents.ideformer.model.llm.LLMConfig
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToAgentInitializeMessage
import ai.grazie.code.agents.ideformer.model.message.IdeFormerEnvironmentToolResultToAgentContent
import kotlinx.serialization.json.ClassDiscriminatorMode
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonNamingStrategy
import kotlinx.serialization.modules.SerializersModule
import kotlinx.serialization.modules.polymorphic

internal val module = SerializersModule {
    // Contextual serializers apply only to properties marked @Contextual. Such config fields are
    // written through runtime-class delegation and cannot be read back.
    contextual(IdeFormerAgentConfig::class, AgentConfigSerializer)
    contextual(LLMConfig::class, LLMConfigSerializer)

    // Registering the subclass lets a value typed as EnvironmentToAgentMessage be handled
    // polymorphically by this Json.
    polymorphic(EnvironmentToAgentMessage::class) {
        subclass(
            IdeFormerEnvironmentToAgentInitializeMessage::class,
            IdeFormerEnvironmentToAgentInitializeMessage.serializer()
        )
    }

    polymorphic(EnvironmentToolResultToAgentContent::class) {
        subclass(
            IdeFormerEnvironmentToolResultToAgentContent::class,
            IdeFormerEnvironmentToolResultToAgentContent.serializer()
        )
    }
}

public val ideFormerJsonConfig: Json = Json {
    // Properties that still hold their default values are written anyway.
    encodeDefaults = true
    // Null properties are left out when encoding, and missing nullable keys decode as null.
    explicitNulls = false
    // Unknown keys in the input are skipped instead of causing an error.
    ignoreUnknownKeys = true
    serializersModule = module
    // Names are converted on both encode and decode; for example, toolCallId becomes tool_call_id.
    namingStrategy = JsonNamingStrategy.SnakeCase
    // No type key is added to polymorphic output, so the JSON carries only the subclass's own
    // fields.
    classDiscriminatorMode = ClassDiscriminatorMode.NONE
}
