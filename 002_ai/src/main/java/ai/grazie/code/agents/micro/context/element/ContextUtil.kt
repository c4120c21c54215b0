/*
 * Groups context elements by their section and renders them as one Markdown document. Each section
 * gets an uppercase level-two heading, followed by its elements' Markdown and a blank line.
 * Sections appear in a fixed order.
 */
package ai.grazie.code.agents.micro.context.element

import ai.solromex.prompt.markdown.markdown
import java.util.Locale

suspend fun Iterable<WrenchAgentContextElement>.toMarkdown(): String {
    // Hash map keys compare by equals, so equal sections merge into one group. Within a group,
    // elements keep the iteration order.
    val sectionToElements = hashMapOf<WrenchAgentContextSection, MutableList<String>>()

    for (element in this) {
        sectionToElements.getOrPut(element.section) { mutableListOf() }
            .add(element.toMarkdown())
    }

    return markdown {
        for (section in sectionToElements.keys.sortedWith(sectionComparator)) {
            val seq = sectionToElements[section] ?: continue

            // The title is uppercased with the JVM default locale, so heading text can vary
            // between locales.
            h2(section.title.uppercase(Locale.getDefault()))
            for (element in seq) {
                +element
            }
            newline()
        }
    }
}

// Predefined sections first (by ordinal), then custom ones; ties are broken by title
private val sectionComparator: Comparator<WrenchAgentContextSection>
    get() = compareBy<WrenchAgentContextSection> { it !is PredefinedWrenchAgentContextSection }
        .thenComparator { a, b ->
            val ordinalA = (a as? PredefinedWrenchAgentContextSection)?.ordinal ?: Int.MAX_VALUE
            // Custom sections fall back to Int.MAX_VALUE, but the first comparison has already
            // placed them after every predefined section.
            val ordinalB = (b as? PredefinedWrenchAgentContextSection)?.ordinal ?: Int.MAX_VALUE
            compareValues(ordinalA, ordinalB)
        }
        .thenBy { it.title }
