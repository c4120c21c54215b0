package ai.grazie.code.agents.micro.context.element

/**
 * Represents a custom context section that extends the functionality of the [WrenchAgentContextSection] interface.
 *
 * This interface allows for extending [WrenchAgentContextSection] with custom sections, which can be used
 * to store and organize context elements in a more specific or tailored way, depending on the use case.
 *
 * Custom sections can be implemented as data classes or singleton objects, as shown in the examples.
 *
 * Example implementations:
 * ```
 * data class RuntimeOutputContextSection(val title: String) : CustomWrenchAgentContextSection
 *
 * object UnreadCompilationErrorsSection : CustomWrenchAgentContextSection {
 *     override val title: String = "Unread compilation errors"
 * }
 * ```
 *
 * This interface helps to extend [WrenchAgentContextSection] by providing a flexible way to define custom
 * context sections or sections with unique properties that cannot be defined through the [PredefinedWrenchAgentContextSection].
 */
interface CustomWrenchAgentContextSection : WrenchAgentContextSection
