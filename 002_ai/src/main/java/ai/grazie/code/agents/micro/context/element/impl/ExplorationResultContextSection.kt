/*
 * A predefined section for exploration results. Ordinal 0 sorts it before the relevant-files (10)
 * and user-directories (40) sections.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.PredefinedWrenchAgentContextSection

object ExplorationResultContextSection : PredefinedWrenchAgentContextSection {
    override val title: String = "Exploration Result"
    override val ordinal: Int = 0
}
