package ai.grazie.code.insight.model

/**
 * Definition of a symbol in a source file
 *
 * @property name name of defined symbol
 * @property offset offset where definition starts
 * @property type: type of definition. For example, for class definition type is "class"
 */
public data class SymbolDefinition(
    public val name: String,
    public val offset: Int,
    public val type: String? = null
)
