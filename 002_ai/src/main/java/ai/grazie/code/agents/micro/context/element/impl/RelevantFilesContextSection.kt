/*
 * A predefined section for potentially relevant files. Ordinal 10 places it after exploration
 * results (0) and before user-provided directories (40).
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.PredefinedWrenchAgentContextSection

object RelevantFilesContextSection : PredefinedWrenchAgentContextSection {
    override val title: String = "Potentially relevant files"
    override val ordinal: Int = 10
}
