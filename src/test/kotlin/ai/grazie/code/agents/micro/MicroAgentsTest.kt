package ai.grazie.code.agents.micro

import ai.grazie.code.agents.micro.context.CodeEntitiesExtractorMicroAgent
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.message.Message
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class MicroAgentsTest {
    /** A test-only executor: answers each request from the prompt it receives. */
    private class ScriptedExecutor(val answer: (Prompt, List<ToolDescriptor>) -> List<Message.Response>) : PromptExecutor {
        val prompts = mutableListOf<Prompt>()
        override suspend fun execute(prompt: Prompt, model: LLModel, tools: List<ToolDescriptor>): List<Message.Response> {
            prompts += prompt
            return answer(prompt, tools)
        }
    }

    private val project = Files.createTempDirectory("project").also {
        it.resolve("README.md").writeText("# Greeter\nPrints greetings.\n")
        it.resolve("build.gradle.kts").writeText("plugins { kotlin(\"jvm\") }\n")
        it.resolve("src").createDirectories().resolve("Main.kt").writeText("fun main() = println(\"hello\")\n")
    }

    @Test
    fun `the explore agent prefills the README and build file, reads what the model asks for and returns its summary`() = runBlocking {
        val main = project.resolve("src/Main.kt").toString()
        val executor = ScriptedExecutor { prompt, _ ->
            val results = prompt.messages.filterIsInstance<Message.Tool.Result>().joinToString("\n") { it.content }
            if ("println" !in results) {
                listOf(Message.Tool.Call("m1", "read_files", """{"paths":["$main"]}"""))
            } else {
                val readme = Regex("Prints greetings").find(results)?.value
                val build = if ("kotlin(" in results) "Gradle Kotlin" else null
                listOf(Message.Assistant("$readme; $build; prints hello"))
            }
        }
        val summary = ExploreMicroAgent(project, JVMFileSystemProvider.ReadOnly, {}, executor).execute()
        assertEquals("Prints greetings; Gradle Kotlin; prints hello", summary)
        assertEquals(2, executor.prompts.size)
    }

    @Test
    fun `a micro agent answers null on failure, which its caller turns into its fallback`() = runBlocking {
        val extractor = CodeEntitiesExtractorMicroAgent({}, ScriptedExecutor { _, _ -> error("no model") }, ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile)
        assertEquals("Failed to provide details for query", extractor.execute("Fix HttpClient"))
        val ok = CodeEntitiesExtractorMicroAgent({}, ScriptedExecutor { p, _ -> listOf(Message.Assistant(if ("Fix HttpClient" in p.messages.last().content) "HttpClient" else "")) }, ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile)
        assertTrue(ok.execute("Fix HttpClient").contains("HttpClient"))
    }
}
