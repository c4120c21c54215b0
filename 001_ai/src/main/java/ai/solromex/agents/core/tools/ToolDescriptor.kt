package ai.solromex.agents.core.tools

/**
 * What the model is told about a tool: its name, what it does and its parameters.
 */
public data class ToolDescriptor(
    val name: String,
    val description: String,
    val requiredParameters: List<ToolParameterDescriptor> = emptyList(),
    val optionalParameters: List<ToolParameterDescriptor> = emptyList(),
)

/**
 * A parameter of a tool.
 */
public data class ToolParameterDescriptor(
    val name: String,
    val description: String,
    val type: ToolParameterType,
)

/**
 * The type of a tool parameter.
 */
public sealed class ToolParameterType(public val name: kotlin.String) {
    public data object String : ToolParameterType("STRING")

    public data object Integer : ToolParameterType("INT")

    public data object Boolean : ToolParameterType("BOOLEAN")

    /** A list of [itemsType]. */
    public data class List(val itemsType: ToolParameterType) : ToolParameterType("ARRAY")

    /** An object with [properties], of which [requiredProperties] must be given. */
    public data class Object(
        val properties: kotlin.collections.List<ToolParameterDescriptor>,
        val requiredProperties: kotlin.collections.List<kotlin.String> = emptyList(),
    ) : ToolParameterType("OBJECT")
}
