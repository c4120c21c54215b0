package ai.grazie.code.agents.micro

import ai.grazie.code.agents.micro.context.CodeEntitiesExtractorMicroAgent
import ai.grazie.code.agents.micro.context.ProjectContextMicroAgent
import ai.grazie.code.agents.micro.context.RepoMapContextMicroAgent
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import ai.grazie.code.agents.micro.context.WebContextMicroAgent
import ai.grazie.code.agents.micro.query.search.WebSearchMicroAgent
import ai.grazie.code.features.websearch.WebSearchFeature
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.asFlow
import java.nio.file.Path
import ai.jetbrains.code.agents.micro.planning.PlanningMicroAgent
import ai.jetbrains.code.agents.micro.planning.ReportPlanTool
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
        it.resolve("src/Greeter.kt").writeText("class Greeter {\n    fun greet() = \"hi\"\n}\n")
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
    fun `the repo map context agent lists the files the repo map ranks for the entities the model names`() = runBlocking {
        val root = Files.createTempDirectory("repomap")
        root.resolve("util").createDirectories().resolve("Strings.kt").writeText("package demo.util\n\nfun shout(s: String) = s.uppercase()\n")
        root.resolve("app").createDirectories().resolve("Main.kt").writeText("package demo.app\n\nimport demo.util.shout\n\nfun main() = println(shout(\"hi\"))\n")
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        val repoMap = buildRepoMapOnAllReferences(buildWorkspaceSnapshot(root), scope, concurrency = 2).also { it.waitForAllFilesToBeProcessed() }
        val executor = ScriptedExecutor { p, _ -> listOf(Message.Assistant(if ("shout louder" in p.messages.last().content) "shout" else "")) }
        val analysis = RepoMapContextMicroAgent(root, JVMFileSystemProvider.ReadOnly, repoMap, {}, executor).execute("Make shout louder").lines()
        scope.cancel()
        assertEquals("### Top-10 Most Relevant Files", analysis[0])
        assertTrue(analysis[1].startsWith("1. util/Strings.kt (Score: "), analysis[1])
        assertTrue(analysis[2].startsWith("2. app/Main.kt (Score: "), analysis[2])
    }

    @Test
    fun `a micro agent answers null on failure, which its caller turns into its fallback`() = runBlocking {
        val extractor = CodeEntitiesExtractorMicroAgent({}, ScriptedExecutor { _, _ -> error("no model") }, DefaultWrenchAgentLLMProfile)
        assertEquals("Failed to provide details for query", extractor.execute("Fix HttpClient"))
        val ok = CodeEntitiesExtractorMicroAgent({}, ScriptedExecutor { p, _ -> listOf(Message.Assistant(if ("Fix HttpClient" in p.messages.last().content) "HttpClient" else "")) }, DefaultWrenchAgentLLMProfile)
        assertTrue(ok.execute("Fix HttpClient").contains("HttpClient"))
    }

    /** A test-only structure search: walks the folder. */
    private object WalkStructure : StructureSearchProvider<Path> {
        override suspend fun search(path: Path, filter: TraversalFilter<Path>, query: (Path) -> Boolean) =
            Files.walk(path).use { paths -> paths.filter { query(it) }.toList() }.map { StructureSearchProvider.PathMatch(it) }.asFlow()
    }

    @Test
    fun `the find agent looks the query's entities up with its tools and returns the matches the model picks`() = runBlocking {
        val greeter = project.resolve("src/Greeter.kt").toString()
        val executor = ScriptedExecutor { prompt, _ ->
            val answer = when (prompt.id) {
                "code-engine-find-entities-in-query" ->
                    """{"entities":[{"kind":"ai.jetbrains.code.agents.micro.prefill.code.CodeQueryEntity.Reference","name":"greet"}]}"""
                else -> if (prompt.messages.any { it is Message.Tool.Result && "fun greet()" in it.content }) {
                    """{"summary":"greet is declared in Greeter.kt","matches":[{"kind":"PartialMatch","path":"$greeter","reason":"declares greet",""" +
                        """"snippets":[{"start_line":1,"end_line_exclusive":2}]},{"kind":"FullMatch","path":"/no/such/file","reason":"gone"}]}"""
                } else {
                    """{"summary":"nothing found","matches":[]}"""
                }
            }
            listOf(Message.Assistant(answer))
        }
        val fs = JVMFileSystemProvider.ReadOnly
        val agent = FindMicroAgent(project, fs, FsTokensContentSearch(fs), FsRegexContentSearch(fs), WalkStructure, {}, executor)
        val result = agent.execute("Where is greet declared?", project)!!
        assertEquals("greet is declared in Greeter.kt", result.summary)
        assertEquals(listOf(greeter), result.matches.map { it.entry.path })
    }

    @Test
    fun `the planning agent returns the plan the model reports through its tool`() = runBlocking {
        val executor = ScriptedExecutor { prompt, tools ->
            if (prompt.messages.none { it is Message.Tool.Result }) {
                val args = """{"general_task_description":"Rename greet","steps":[{"id":"1","description":"Rename in Greeter.kt","done":false}],"next_step":"Rename in Greeter.kt"}"""
                listOf(Message.Tool.Call("p1", tools.single().name, args))
            } else {
                listOf(Message.Assistant("Planned"))
            }
        }
        val plan = PlanningMicroAgent({}, executor, DefaultWrenchAgentLLMProfile).execute("Rename greet to hello", emptyList()) as ReportPlanTool.Args
        assertEquals("Rename in Greeter.kt", plan.nextStep)
        assertEquals(listOf("Rename in Greeter.kt"), plan.steps.map { it.description })
    }

    @Test
    fun `the project context agent answers through the find agent it calls as a tool`() = runBlocking {
        val greeter = project.resolve("src/Greeter.kt").toString()
        val executor = ScriptedExecutor { prompt, _ ->
            val results = prompt.messages.filterIsInstance<Message.Tool.Result>().joinToString("\n") { it.content }
            val answer = when (prompt.id) {
                "code-engine-find-entities-in-query" -> Message.Assistant("""{"entities":[]}""")
                "code-engine-find-agent" -> Message.Assistant("""{"summary":"Greeter","matches":[{"kind":"FullMatch","path":"$greeter","reason":"declares greet"}]}""")
                else -> if (results.isEmpty()) Message.Tool.Call("f1", "find_in_codebase", """{"query":"greet","path":"$project"}""")
                else Message.Assistant(if ("Greeter.kt" in results) "greet is in Greeter.kt" else "not found")
            }
            listOf(answer)
        }
        val fs = JVMFileSystemProvider.ReadOnly
        val find = FindMicroAgent(project, fs, FsTokensContentSearch(fs), FsRegexContentSearch(fs), WalkStructure, {}, executor)
        assertEquals("greet is in Greeter.kt", ProjectContextMicroAgent(find, fs, {}, executor).execute("Where is greet?"))
    }

    @Test
    fun `the web context agent answers through the web search agent and its search tool`() = runBlocking {
        val web = object : WebSearchFeature {
            override suspend fun search(query: String) =
                listOf(WebSearchFeature.Result("Ktor 3", "https://ktor.example/3", "Ktor $query was released"))
        }
        val executor = ScriptedExecutor { prompt, tools ->
            val results = prompt.messages.filterIsInstance<Message.Tool.Result>().joinToString("\n") { it.content }
            listOf(
                when {
                    results.isNotEmpty() -> Message.Assistant(Regex("Ktor .* was released").find(results)?.value ?: "nothing")
                    prompt.id == "code-engine-web-search-agent" -> Message.Tool.Call("w1", tools.single().name, """{"query":"3.0"}""")
                    else -> Message.Tool.Call("c1", tools.single().name, """{"query":"Ktor release"}""")
                }
            )
        }
        val search = WebSearchMicroAgent(web, {}, executor, DefaultWrenchAgentLLMProfile)
        assertEquals("Ktor 3.0 was released", WebContextMicroAgent(search, {}, executor, DefaultWrenchAgentLLMProfile).execute("When was Ktor 3 released?"))
    }
}
