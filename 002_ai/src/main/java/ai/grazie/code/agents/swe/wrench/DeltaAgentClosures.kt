/*
 * Defines three suspend function objects for a DeltaAgent run: a prefill step, a hook after each
 * tool call, and the body that starts the run. Each can be passed wherever the matching suspend
 * lambda type is expected.
 */
package ai.grazie.code.agents.swe.wrench

import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.toMarkdown
import ai.grazie.code.agents.micro.prefill.model.PrefillDSL
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.query.find.FindMicroAgentTool
import ai.grazie.code.files.tool.read.ListFolderTool
import ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.environment.AIAgentEnvironment
import ai.solromex.agents.core.environment.ReceivedToolResult
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.message.Message

/**
 * Prefills a Delta run: lists the project root and, when the query names code entities, runs
 * the find agent on the query.
 */
internal class DeltaAgentReactClosure1x1<Path>(
    private val agent: DeltaAgent<Path>,
    private val query: String,
    private val executor: PromptExecutor,
    private val agentLLMProfile: AgentLLMProfile,
) : suspend (PrefillDSL) -> Unit {
    override suspend fun invoke(dsl: PrefillDSL) {
        // The root is turned into an absolute path string, so the listing and the find call both
        // get the same location.
        val root = agent.fs.toAbsolutePathString(agent.root)
        // The listing always runs, two levels deep, before any find.
        dsl.execute(agent.list, ListFolderTool.Args(root, depth = 2))
        // The find agent runs only when CodeQueryEntity.find returns at least one entity, with at
        // most five asked for. An empty result skips it.
        if (CodeQueryEntity.find(query, executor, agentLLMProfile, limit = 5).isNotEmpty()) {
            dsl.execute(agent.find, FindMicroAgentTool.Args(query, root))
        }
    }
}

/** Adds nothing after the model's own tool calls. */
internal class DeltaAgentReactClosure2 :
    suspend (AIAgentEnvironment, Prompt, Message.Tool.Call, ReceivedToolResult?) -> List<Message> {
    /**
     * Returns an empty list after every tool call, whatever the result and even when it is null.
     * The hook therefore adds no messages.
     */
    override suspend fun invoke(environment: AIAgentEnvironment, prompt: Prompt, call: Message.Tool.Call, result: ReceivedToolResult?): List<Message> =
        emptyList()
}

/** Runs the Delta agent on the task [query] with its [context] before it. */
internal class DeltaAgentExecuteClosure2<Path>(
    private val context: List<WrenchAgentContextElement>,
    private val query: String,
    private val agent: DeltaAgent<Path>,
) : suspend (AIAgent<String, String>) -> Unit {
    override suspend fun invoke(runner: AIAgent<String, String>) {
        val contextText = context.toMarkdown()
        // The rendered context comes first, then a TASK heading and the query, so the query
        // follows all context.
        runner.run(markdown {
            +contextText
            h2("TASK")
            +query
        })
    }
}
