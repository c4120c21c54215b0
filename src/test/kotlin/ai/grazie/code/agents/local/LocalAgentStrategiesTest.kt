/*
 * Runs the local agent strategies against a GatewayStandIn server, through an executor that offers
 * one tool-capable model. The single-call strategy should return the model's reply to the input.
 * The ReAct strategy should call the file-reading tool that the model requests and answer from the
 * file it read.
 */
package ai.grazie.code.agents.local

import ai.grazie.code.agents.local.strategies.LocalAgentStrategies
import ai.grazie.code.files.tool.read.ReadFileTool
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInExecutor
import ai.solromex.agents.core.agent.AIAgent
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.llm.LLMCapability
import ai.solromex.prompt.llm.LLMProvider
import ai.solromex.prompt.llm.LLModel
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class LocalAgentStrategiesTest {
    private val server = GatewayStandIn(token = "secret")
    private val model = LLModel(LLMProvider.OpenAI, "test-model", listOf(LLMCapability.Tools), 128_000)
    private val executor = standInExecutor(server, listOf(model))
    private val project = Files.createTempDirectory("project").also {
        it.resolve("Main.kt").writeText("fun main() = println(\"version 42\")\n")
    }

    @AfterAll
    fun stop() = server.close()

    @Test
    fun `the single-call strategy returns the model's answer to the input`() = runBlocking {
        val agent = AIAgent(executor, LocalAgentStrategies.Call.single("single"), prompt("p") { system("Answer.") }, model)
        // The answer is the input upper-cased, which is how GatewayStandIn's model replies.
        assertEquals("HELLO", agent.run("hello"))
    }

    @Test
    fun `the ReAct strategy calls the tool the model asks for and answers from its result`() = runBlocking {
        val tools = ToolRegistry { tool(ReadFileTool(JVMFileSystemProvider.ReadOnly)) }
        val agent = AIAgent(executor, LocalAgentStrategies.ReAct.standard("react"), prompt("p") { system("Find the version.") }, model, tools)
        // The input names the tool and its argument, which the model turns into a read_file call
        // on the file written above.
        val answer = agent.run("read_file ${project.resolve("Main.kt")}")
        assertTrue(answer.startsWith("Results: ") && "println(\"version 42\")" in answer, answer)
    }
}
