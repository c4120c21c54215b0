/*
 * Wraps ready-made Markdown text under a section chosen by the caller. toMarkdown returns the text
 * unchanged, so the caller owns its formatting.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextSection

class MarkdownContextElement(
    override val section: WrenchAgentContextSection,
    val markdown: String
) : WrenchAgentContextElement {
    override suspend fun toMarkdown(): String = markdown
}
