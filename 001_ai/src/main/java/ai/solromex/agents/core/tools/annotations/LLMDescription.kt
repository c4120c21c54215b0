package ai.solromex.agents.core.tools.annotations

import kotlinx.serialization.SerialInfo

/**
 * Describes a class or property to the model; kept in the serial descriptor.
 */
@OptIn(kotlinx.serialization.ExperimentalSerializationApi::class)
@SerialInfo
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.CLASS)
public annotation class LLMDescription(val description: String)
