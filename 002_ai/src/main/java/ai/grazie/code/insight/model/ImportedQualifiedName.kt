package ai.grazie.code.insight.model

/**
 * Same as QualifiedName, but for imports
 *
 * @property source collections of sources imported names. For example, for ai.grazie.code.insight.model.ImportedQualifiedName source will be ["ai", "grazie", "code", "insight", "model"]
 * @property name name of imported symbol. For example, for ai.grazie.code.insight.model.ImportedQualifiedName name will ImportedQualifiedName. If this is a star import (ai.grazie.code.insight.*), name will be null
 * @property alias for import ai.grazie.code.insight.model.ImportedQualifiedName as SomeName alias will be SomeName, otherwise alias is null
 * @property content: original import statement content. For example, for ai.grazie.code.insight.model.ImportedQualifiedName as SomeName content will be "ai.grazie.code.insight.model.ImportedQualifiedName as SomeName"
 * @property metadata an additional information about names or further info for compute references
 */
public data class ImportedQualifiedName(
    public val source: List<String>,
    public val name: String?,
    public val alias: String? = null,
    public val content: String? = null,
    public val metadata: Any? = null
) {
    /**
     * Every import has at least one source segment, so a top-level name or a star import of the
     * root package cannot be represented; an empty segment such as one produced by splitting
     * "a..b" is rejected with IllegalArgumentException.
     */
    init {
        // Only source is checked; name, alias and content may be empty strings, and a null name
        // marks a star import.
        require(source.isNotEmpty() && source.none { it.isEmpty() }) {
            "Source cannot be empty or contain empty strings: $source"
        }
    }
}
