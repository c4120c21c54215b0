package ai.grazie.code.agents.micro.context.element

/**
 * Represents a context element within the Wrench agent system.
 *
 * The `WrenchAgentContextElement` interface provides a structure for context elements used in the Wrench agent,
 * which are essential for organizing and managing information in context of the agent.
 *
 * Each element has a `section` that defines the context it belongs to, and it provides a method to convert
 * its contents into a Markdown format.
 *
 * @see WrenchAgentContextSection
 */
interface WrenchAgentContextElement {
    /**
     * Elements sharing an equal section are rendered together under one heading in the combined
     * Markdown.
     */
    val section: WrenchAgentContextSection

    /**
     * Suspending so implementations can read files or directories while rendering.
     */
    suspend fun toMarkdown(): String
}
