package ai.grazie.code.agents.micro.context.element

/**
 * Represents a section in the context of the Wrench agent.
 *
 * The `WrenchAgentContextSection` interface defines a structure for different sections within the Wrench agent's context.
 * There are two types of sections:
 * - **[PredefinedWrenchAgentContextSection]**: Represents the default sections with a set title and ordinal.
 * - **[CustomWrenchAgentContextSection]**: Represents custom sections that can be defined and used as per specific needs.
 *
 * These sections are used to map and organize context elements in the Wrench agent's context.
 *
 * @property title The title of the section. This is used for identification purposes within the context.
 * @see PredefinedWrenchAgentContextSection
 * @see CustomWrenchAgentContextSection
 */
sealed interface WrenchAgentContextSection {
    /**
     * Used as the sort tie-breaker and, upper-cased, as the rendered heading.
     */
    val title: String
}
