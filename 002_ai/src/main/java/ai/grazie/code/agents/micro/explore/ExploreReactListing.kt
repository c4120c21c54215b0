/*
 * Lists the agent's root two levels deep through the prefill DSL, then walks the tree twice, at
 * depths 2 and 1, with separate visitors.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.micro.prefill.model.PrefillDSL
import ai.grazie.code.files.tool.read.ListFolderTool

internal class ExploreReactListing<Path : Any>(private val agent: ExploreMicroAgent<Path>) : suspend (PrefillDSL) -> Unit {

    override suspend fun invoke(prefill: PrefillDSL) {
        // A null result skips both walks; execute has already recorded the call and its result.
        val listing = prefill.execute(
            agent.list, ListFolderTool.Args(
                source = agent.fs.toAbsolutePathString(agent.root),
                depth = 2,
            )
        ) ?: return

        listing.root.visit(depth = 2, visitor = ExploreMicroAgentReactClosure1x1x1(prefill, agent))
        listing.root.visit(depth = 1, visitor = ExploreMicroAgentReactClosure1x1x2(prefill, agent))
    }
}
