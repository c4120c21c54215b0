package ai.grazie.model.llm.chat.tool

import ai.grazie.model.llm.chat.caching.LLMCachePoint

/**
 * Collects the tools offered to the model.
 */
public class LLMToolsBuilder {
    /**
     * Before any tool is added cachingPoint is -1; after three tools it is 2.
     */
    private val tools = mutableListOf<LLMTool>()

    /** The point just after the last tool added so far, for prompt caching. */
    public val cachingPoint: LLMCachePoint get() = LLMCachePoint(tools.size - 1)

    public fun tool(tool: LLMTool) {
        tools.add(tool)
    }

    public fun tool(name: String, description: String? = null, parameters: LLMTool.Parameters? = null) {
        tool(LLMTool(name, description, parameters))
    }

    public fun build(): List<LLMTool> = tools.toList()
}
