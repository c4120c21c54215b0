/*
 * Before the agent acts, seeds its conversation with tool results chosen from the query. The query
 * is parsed into a Request, and CodeQueryEntity.find, using the executor and profile, extracts up
 * to five code entities. Inside prefill, each execute runs one of the agent's tools and yields its
 * result or null. The steps are: list the root, glob for each entity's name, read small match
 * sets, and fall back to a whole-word regex search for references that match no file name.
 */
package ai.grazie.code.agents.micro.query.find

import ai.grazie.code.agents.micro.prefill.model.prefill
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.files.tool.read.ListDirectoryTool
import ai.grazie.code.files.tool.read.ReadFileTool
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.message.Message

/**
 * Implements a suspend function type, so an instance can be passed wherever such a lambda is
 * expected.
 */
internal class FindMicroAgentReactClosure<Path>(
    private val executor: PromptExecutor,
    private val agentLLMProfile: AgentLLMProfile,
    private val agent: FindMicroAgent<Path>,
) : suspend (AIAgentEnvironment, Prompt, String) -> List<Message> {
    override suspend fun invoke(
        environment: AIAgentEnvironment,
        prompt: Prompt,
        query: String,
    ): List<Message> {
        // request.query drives entity extraction, and request.path scopes every glob and regex
        // search below.
        val request = FindMicroAgent.Request.fromText(query)
        // limit = 5 bounds the work to at most five glob searches and five regex searches.
        val entities =
            CodeQueryEntity.find(
                text = request.query,
                executor = executor,
                agentLLMProfile = agentLLMProfile,
                limit = 5,
            )

        return prefill(environment, prompt) {
            // Listing the root to depth 2 comes first, giving a project outline before any
            // entity-specific result.
            execute(agent.list, ListDirectoryTool.Args(agent.fs.toAbsolutePathString(agent.root), maxDepth = 2))
            // A null glob result skips the entity entirely, including the regex fallback.
            entities.forEach { entity ->
                val glob =
                    execute(
                        agent.glob,
                        GlobSearchTool.Args("*${entity.name}*", request.path),
                    ) ?: return@forEach

                // Only read the matched files when the search is narrow enough
                if (glob.entries.size < 5) {
                    // Example: three matches, one of them a directory, lead to two file reads.
                    glob.entries
                        .filter { it is FileSystemEntry.File }
                        .forEach { execute(agent.read, ReadFileTool.Args(it.path)) }
                }

                // References without any file name match are looked up by content instead
                if (entity is CodeQueryEntity.Reference && glob.entries.isEmpty()) {
                    // \b on both sides keeps a name like Foo from matching inside FooBar.
                    val result =
                        execute(
                            agent.regex,
                            RegexSearchTool.Args(request.path, "\\b${entity.name}\\b"),
                        ) ?: return@forEach

                    // Same cap as for glob: up to four hits are read, five or more none.
                    if (result.entries.size < 5) {
                        result.entries.forEach {
                            execute(
                                agent.read,
                                ReadFileTool.Args((it as FileSystemEntry.File).path),
                            )
                        }
                    }
                }
            }
        }
    }
}
