/*
 * Answers a task query with a ranked list of files from a repository map. execute hands the query
 * to getRepoMapAnalysis, which runs on the IO dispatcher and asks a separate entity-extraction
 * agent for code entity names. It then scores files against those names through repoMap and
 * renders the first ten as a numbered Markdown list, with paths relative to root. Failures come
 * back as an error string rather than a thrown exception.
 */
package ai.grazie.code.agents.micro.context

import ai.grazie.code.agents.micro.base.MicroReactAgent
import ai.grazie.code.agents.micro.profile.AgentLLMProfile
import ai.grazie.code.agents.micro.profile.DefaultWrenchAgentLLMProfile
import ai.grazie.code.agents.micro.profile.LLMSize
import ai.jetbrains.code.features.repomap.RepoMap
import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.agents.features.eventHandler.feature.EventHandlerConfig
import ai.solromex.prompt.dsl.Prompt
import ai.solromex.prompt.dsl.prompt
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider
import kotlin.time.measureTimedValue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.slf4j.LoggerFactory

/**
 * Agent that retrieves files potentially relevant to a given task
 * using repository map (graph of code references).
 */
class RepoMapContextMicroAgent<Path : Any>(
    val root: Path,
    val fs: FileSystemProvider.ReadOnly<Path>,
    val repoMap: RepoMap<Path, *>,
    handler: EventHandlerConfig.() -> Unit,
    executor: PromptExecutor,
    agentLLMProfile: AgentLLMProfile = DefaultWrenchAgentLLMProfile,
) : MicroReactAgent(
    "agent-repomap-context",
    handler,
    executor,
    agentLLMProfile
), ContextMicroAgent {
    private val logger = LoggerFactory.getLogger(RepoMapContextMicroAgent::class.java)

    override val contextAgentId: String = "repomap_context"

    override val description: String = markdown {
        +"Retrieves files potentially relevant to a given task using repository map (graph of code references)"
    }

    override val tools: ToolRegistry = ToolRegistry {
        // no tools
    }

    override val modelSize: LLMSize get() = LLMSize.Large

    override val prompt: Prompt = prompt("code-engine-repomap-context-agent") {}

    override suspend fun execute(query: String): String = getRepoMapAnalysis(query)

    private suspend fun getRepoMapAnalysis(query: String): String = withContext(Dispatchers.IO) {
        try {
            // The extractor's reply is split on single spaces and deduplicated into a set, so an
            // entity name containing a space becomes two entries.
            val codeEntities = CodeEntitiesExtractorMicroAgent(handler, executor, agentLLMProfile).execute(query).split(" ").toSet()
            logger.info("Code entities extracted from the query: $codeEntities")

            logger.info("Finding important files")
            // measureTimedValue returns the scores paired with the elapsed duration, destructured
            // here into two values.
            val (scoredFiles, scoringTime) = measureTimedValue {
                repoMap.getScores(codeEntities)
            }
            logger.info("PageRank took ${scoringTime.inWholeMilliseconds}ms")

            // Build the analysis text
            val analysis = buildString {
                appendLine("### Top-10 Most Relevant Files")
                // take(10) follows the map's iteration order, so the list is ranked only as far as
                // getScores orders its entries; with fewer than ten entries all are printed, and
                // index 0 prints as "1.".
                scoredFiles.entries.take(10).forEachIndexed { index, (file, score) ->
                    appendLine("${index + 1}. ${fs.relativize(root, file)} (Score: $score)")
                }
                appendLine()
            }

            logger.info(analysis)

            analysis
        } catch (e: Exception) {
            logger.error("Error analyzing repository map", e)
            "Error analyzing repository map: ${e.message}"
        }
    }
}
