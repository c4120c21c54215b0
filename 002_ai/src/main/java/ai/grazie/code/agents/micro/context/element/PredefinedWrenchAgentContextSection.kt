package ai.grazie.code.agents.micro.context.element

/**
 * A default context section with a set [title]; [ordinal] places it among the other sections.
 */
interface PredefinedWrenchAgentContextSection : WrenchAgentContextSection {
    val ordinal: Int
}
