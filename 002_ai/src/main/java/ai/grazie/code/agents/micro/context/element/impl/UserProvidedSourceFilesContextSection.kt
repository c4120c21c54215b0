/*
 * Declares a single shared predefined context section whose title and ordinal are fixed constants.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.PredefinedWrenchAgentContextSection

object UserProvidedSourceFilesContextSection : PredefinedWrenchAgentContextSection {
    override val title: String = "User provided files"

    override val ordinal: Int = 20
}
