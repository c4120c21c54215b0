/*
 * A predefined section for user-provided directory listings. Ordinal 40 sorts it after the
 * exploration (0) and relevant-files (10) sections.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.PredefinedWrenchAgentContextSection

object UserProvidedDirectoriesContextSection : PredefinedWrenchAgentContextSection {
    override val title: String = "User provided directories"
    override val ordinal: Int = 40
}
