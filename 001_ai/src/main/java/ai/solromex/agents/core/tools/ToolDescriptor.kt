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
public sealed class ToolParameterType {
    /**
     * The Tool constructor also maps every kind it has no case for to String, such as floats,
     * enums and classes.
     */
    public data object String : ToolParameterType()

    public data object Integer : ToolParameterType()

    public data object Boolean : ToolParameterType()

    /** A list of [itemsType]. */
    public data class List(val itemsType: ToolParameterType) : ToolParameterType()

    /** An object with [properties], of which [requiredProperties] must be given. */
    public data class Object(
        val properties: kotlin.collections.List<ToolParameterDescriptor>,
        val requiredProperties: kotlin.collections.List<kotlin.String> = emptyList(),
    ) : ToolParameterType()
}
