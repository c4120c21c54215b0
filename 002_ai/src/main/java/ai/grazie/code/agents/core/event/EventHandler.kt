/*
 * Bundles four tool-event listeners into one handler. A mutable Builder, which may point to a
 * parent handler, assembles it. The companion's invoke creates the builder, runs the init block on
 * it and then builds, so listeners have to be assigned inside init to take part.
 */
package ai.grazie.code.agents.core.event

/**
 * The listeners an agent tells of its tool calls. Each one calls the [Builder.parent]'s listener
 * first, then the one set on its [Builder].
 */
public class EventHandler private constructor(
    public val toolCallListener: ToolCallListener,
    public val toolResultListener: ToolResultListener,
    public val toolExceptionListener: ToolExceptionListener,
    public val toolValidationFailureListener: ToolValidationFailureListener,
) {
    public class Builder(public val parent: EventHandler? = null) {
        public var toolCallListener: ToolCallListener? = null
        public var toolResultListener: ToolResultListener? = null
        public var toolExceptionListener: ToolExceptionListener? = null
        public var toolValidationFailureListener: ToolValidationFailureListener? = null

        /**
         * Passes the builder itself to four closure objects, in the constructor's order: call,
         * result, exception, then validation failure.
         */
        public fun build(): EventHandler = EventHandler(
            EventHandlerBuilderBuildClosure5(this),
            EventHandlerBuilderBuildClosure6(this),
            EventHandlerBuilderBuildClosure7(this),
            EventHandlerBuilderBuildClosure4(this),
        )
    }

    public companion object {
        public operator fun invoke(parent: EventHandler? = null, init: Builder.() -> Unit = {}): EventHandler =
            Builder(parent).apply(init).build()
    }
}
