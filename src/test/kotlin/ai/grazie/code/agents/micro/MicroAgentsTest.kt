/*
 * Runs each micro agent against one GatewayStandIn server and a small Kotlin project written to a
 * temporary folder. The executor offers the large, medium and small models of
 * DefaultWrenchAgentLLMProfile plus its structured model, so each agent here finds the model it
 * asks for. Tests that chain agents build the inner agent first and hand it to the outer one as a
 * tool. The project context agent wraps the find agent, and the web context agent wraps the web
 * search agent. The server is closed once, after all tests.
 */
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
import ai.grazie.code.agents.micro.explore.ExploreMicroAgent
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.grazie.code.features.websearch.TaskWebSearchFeature
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.WebSearchRoutes
import ai.grazie.gateway.standin.standInClient
import ai.grazie.gateway.standin.standInExecutor
import ai.grazie.code.agents.micro.query.find.FindMicroAgent
import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.StructureSearchProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import kotlinx.coroutines.flow.asFlow
import java.nio.file.Path
import ai.jetbrains.code.agents.micro.planning.PlanningMicroAgent
import ai.jetbrains.code.agents.micro.planning.ReportPlanTool
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class MicroAgentsTest {
    private val server = GatewayStandIn(token = "secret")
    private val models = listOf(LLMSize.Large, LLMSize.Medium, LLMSize.Small).map(DefaultWrenchAgentLLMProfile::getLLM) + DefaultWrenchAgentLLMProfile.structuredModel
    private val executor = standInExecutor(server, models)

    @AfterAll
    fun stop() = server.close()

    private val project = Files.createTempDirectory("project").also {
        it.resolve("README.md").writeText("# Greeter\nPrints greetings.\n")
        it.resolve("build.gradle.kts").writeText("plugins { kotlin(\"jvm\") }\n")
        it.resolve("src").createDirectories().resolve("Main.kt").writeText("fun main() = println(\"hello\")\n")
        it.resolve("src/Greeter.kt").writeText("class Greeter {\n    fun greet() = \"hi\"\n}\n")
    }

    @Test
    fun `the explore agent prefills the README and build file and returns the model's summary of them`() = runBlocking {
        val summary = ExploreMicroAgent(project, JVMFileSystemProvider.ReadOnly, {}, executor).execute()
        // The summary holds text from both prefilled files: the README line and the plugin block.
        assertTrue(summary.startsWith("Results: ") && "Prints greetings." in summary && "kotlin(\"jvm\")" in summary, summary)
    }

    @Test
    fun `the repo map context agent lists the files the repo map ranks for the entities the model names`() = runBlocking {
        val root = Files.createTempDirectory("repomap")
        root.resolve("util").createDirectories().resolve("Strings.kt").writeText("package demo.util\n\nfun SHOUT(s: String) = s.uppercase()\n")
        root.resolve("app").createDirectories().resolve("Main.kt").writeText("package demo.app\n\nimport demo.util.SHOUT\n\nfun main() = println(SHOUT(\"hi\"))\n")
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
        // waitForAllFilesToBeProcessed blocks until both files are indexed, so the ranking sees
        // the reference from Main.kt to SHOUT.
        val repoMap = buildRepoMapOnAllReferences(buildWorkspaceSnapshot(root), scope, concurrency = 2).also { it.waitForAllFilesToBeProcessed() }
        // The stand-in model names the query's words upper-cased
        val analysis = RepoMapContextMicroAgent(root, JVMFileSystemProvider.ReadOnly, repoMap, {}, executor).execute("Make shout louder").lines()
        // The scope serves only the repo map, so it is cancelled once the agent is done.
        scope.cancel()
        assertEquals("### Top-10 Most Relevant Files", analysis[0])
        // Strings.kt declares SHOUT and ranks first. Main.kt only refers to it and ranks second.
        assertTrue(analysis[1].startsWith("1. util/Strings.kt (Score: "), analysis[1])
        assertTrue(analysis[2].startsWith("2. app/Main.kt (Score: "), analysis[2])
    }

    @Test
    fun `a micro agent answers null on failure, which its caller turns into its fallback`() = runBlocking {
        // Closing the server before use makes the model calls fail.
        val closed = GatewayStandIn(token = "secret").apply { close() }
        val extractor = CodeEntitiesExtractorMicroAgent({}, standInExecutor(closed, models), DefaultWrenchAgentLLMProfile)
        // The failed call gives null inside the agent, and execute replaces it with this fallback
        // text.
        assertEquals("Failed to provide details for query", extractor.execute("Fix HttpClient"))
        // With a working server, the answer names the entity upper-cased.
        assertTrue(CodeEntitiesExtractorMicroAgent({}, executor, DefaultWrenchAgentLLMProfile).execute("Fix HttpClient").contains("HTTPCLIENT"))
    }

    /** A test-only structure search: walks the folder. */
    private object WalkStructure : StructureSearchProvider<Path> {
        /**
         * Walks every path under the folder, closing the stream afterwards, and emits a match for
         * each path the query accepts. The traversal filter is ignored.
         */
        override suspend fun search(path: Path, filter: TraversalFilter<Path>, query: (Path) -> Boolean) =
            Files.walk(path).use { paths -> paths.filter { query(it) }.toList() }.map { StructureSearchProvider.PathMatch(it) }.asFlow()
    }

    private fun find(): FindMicroAgent<Path> {
        val fs = JVMFileSystemProvider.ReadOnly
        // A new agent is built for each caller, so the find test and the project context test do
        // not share one.
        return FindMicroAgent(project, fs, FsTokensContentSearch(fs), FsRegexContentSearch(fs), WalkStructure, {}, executor)
    }

    @Test
    fun `the find agent looks the query's entities up with its tools and returns the matches the model picks`() = runBlocking {
        val greeter = project.resolve("src/Greeter.kt").toString()
        // execute returns null on failure, so !! makes the test fail there.
        val result = find().execute("greet", project)!!
        assertTrue(greeter in result.matches.map { it.entry.path }, result.toString())
    }

    @Test
    fun `the planning agent returns the plan the model reports through its tool`() = runBlocking {
        // The task text scripts the model's call to report_plan. The result is cast to the tool's
        // arguments to read the plan.
        val plan = PlanningMicroAgent({}, executor, DefaultWrenchAgentLLMProfile).execute("report_plan rename edit-Greeter.kt edit-Greeter.kt", emptyList()) as ReportPlanTool.Args
        assertEquals("edit-Greeter.kt", plan.nextStep)
        assertEquals(listOf("edit-Greeter.kt"), plan.steps.map { it.description })
    }

    @Test
    fun `the project context agent answers through the find agent it calls as a tool`() = runBlocking {
        val fs = JVMFileSystemProvider.ReadOnly
        // The task names the find tool and its arguments, so the agent calls find_in_codebase with
        // greet and the project folder.
        val answer = ProjectContextMicroAgent(find(), fs, {}, executor).execute("find_in_codebase greet $project")
        assertTrue(answer.startsWith("Results: ") && project.resolve("src/Greeter.kt").toString() in answer, answer)
    }

    @Test
    fun `the web context agent answers through the web search agent and its search tool`() = runBlocking {
        // pages is shared state of the web search routes, so the page is removed again after the
        // call.
        WebSearchRoutes.pages += WebSearchRoutes.Page("Ktor 3", "https://ktor.example/3", "Ktor 3.0 was released in October. It runs on coroutines.")
        val search = WebSearchMicroAgent(TaskWebSearchFeature(standInClient(server).tasks()), {}, executor, DefaultWrenchAgentLLMProfile)
        val answer = WebContextMicroAgent(search, {}, executor, DefaultWrenchAgentLLMProfile).execute("search_in_web web-search Ktor release")
        WebSearchRoutes.pages.clear()
        // There are two Results prefixes because the web context agent wraps the answer of the web
        // search agent it called.
        assertTrue(answer.startsWith("Results: Results: ") && "Ktor 3.0 was released in October." in answer, answer)
    }
}
