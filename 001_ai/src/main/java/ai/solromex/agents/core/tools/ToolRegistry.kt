package ai.solromex.agents.core.tools

/**
 * The tools an agent can call, found by name.
 */
public class ToolRegistry private constructor(public val tools: List<Tool<*, *>>) {
    /** The tool named [name], or null. */
    public fun getToolOrNull(name: String): Tool<*, *>? = tools.firstOrNull { it.name == name }

    /**
     * Collects tools for a registry.
     */
    public class Builder internal constructor() {
        /**
         * Duplicates are kept. getToolOrNull returns the first tool added under a name, so a later
         * tool with that name is never found by name.
         */
        private val tools = mutableListOf<Tool<*, *>>()

        /** Adds [tool]. */
        public fun tool(tool: Tool<*, *>) {
            tools += tool
        }

        /**
         * toList copies the list, so adding to the builder after build leaves the registry
         * unchanged.
         */
        internal fun build(): ToolRegistry = ToolRegistry(tools.toList())
    }

    public companion object {
        /** A registry of the tools [init] adds. */
        public operator fun invoke(init: Builder.() -> Unit): ToolRegistry = Builder().apply(init).build()
    }
}
