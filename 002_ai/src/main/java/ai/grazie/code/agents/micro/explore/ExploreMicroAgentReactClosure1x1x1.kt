/*
 * Examines one entry. Only when it is a file that isReadme accepts does it run the agent's read
 * tool on that entry's path through the prefill DSL; directories and other files are skipped
 * without effect.
 */
package ai.grazie.code.agents.micro.explore

import ai.grazie.code.agents.micro.prefill.model.PrefillDSL
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.jetbrains.code.agents.micro.prefill.code.isReadme
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry

/**
 * Prefill step that reads an entry when it is a README file.
 */
internal class ExploreMicroAgentReactClosure1x1x1(
    private val dsl: PrefillDSL,
    private val agent: ExploreMicroAgent<*>
) : suspend (FileSystemEntry) -> Unit {
    override suspend fun invoke(it: FileSystemEntry) {
        if (it is FileSystemEntry.File && it.isReadme()) {
            dsl.execute(agent.read, ReadFilesTool.Args(it.path))
        }
    }
}
