/*
 * Examines one entry. Only when it is a file that isLikelyBuildFile accepts does it read that path
 * with the agent's read tool via the prefill DSL; directories and all other files produce no
 * action.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.micro.prefill.model.PrefillDSL
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.jetbrains.code.agents.micro.prefill.code.isLikelyBuildFile
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Prefill step that reads an entry when it is likely a build file.
 */
internal class ExploreMicroAgentReactClosure1x1x2(
    private val dsl: PrefillDSL,
    private val agent: ExploreMicroAgent<*>
) : suspend (FileSystemEntry) -> Unit {
    override suspend fun invoke(it: FileSystemEntry) {
        if (it is FileSystemEntry.File && it.isLikelyBuildFile()) {
            dsl.execute(agent.read, ReadFilesTool.Args(it.path))
        }
    }
}
