package ai.grazie.code.agents.local

import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.grazie.code.files.tool.read.ReadFileTool
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLMCapability
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class LocalAgentStrategiesTest {
    /** A test-only executor: answers each request from the prompt it receives. */
    private class ScriptedExecutor(val answer: (Prompt, List<ToolDescriptor>) -> List<Message.Response>) : PromptExecutor {
        val prompts = mutableListOf<Prompt>()
        override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
            prompts += prompt
            return answer(prompt, tools)
        }
    }

    private val model = LLModel(LLMProvider.OpenAI, "test-model", listOf(LLMCapability.Tools), 128_000)
    private val project = Files.createTempDirectory("project").also {
        it.resolve("Main.kt").writeText("fun main() = println(\"version 42\")\n")
    }

    @Test
    fun `the single-call strategy returns the model's answer to the input`() = runBlocking {
        val executor = ScriptedExecutor { prompt, _ -> listOf(Message.Assistant("echo: " + prompt.messages.last().content)) }
        val agent = AIAgent(executor, LocalAgentStrategies.Call.single("single"), prompt("p") { system("Answer.") }, model)
        assertEquals("echo: hello", agent.run("hello"))
        assertEquals(1, executor.prompts.size)
    }

    @Test
    fun `the ReAct strategy calls the tool the model asks for and answers from its result`() = runBlocking {
        val file = project.resolve("Main.kt").toString()
        val executor = ScriptedExecutor { prompt, tools ->
            val result = prompt.messages.filterIsInstance<Message.Tool.Result>().lastOrNull()
            when {
                result == null -> listOf(Message.Tool.Call("c1", tools.single().name, """{"path":"$file"}"""))
                else -> listOf(Message.Assistant(Regex("version \\d+").find(result.content)!!.value))
            }
        }
        val tools = ToolRegistry { tool(ReadFileTool(JVMFileSystemProvider.ReadOnly)) }
        val agent = AIAgent(executor, LocalAgentStrategies.ReAct.standard("react"), prompt("p") { system("Find the version.") }, model, tools)
        assertEquals("version 42", agent.run("Which version does the project print?"))
        assertTrue(executor.prompts.last().messages.any { it is Message.User && it.content.startsWith("Which version") })
    }
}
