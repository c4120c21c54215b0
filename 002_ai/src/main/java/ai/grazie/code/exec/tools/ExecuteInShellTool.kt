/*
 * Exposes shell command execution as an agent tool. The tool's arguments arrive as an Args value,
 * and execute turns their name=value strings into an environment map and resolves working_dir
 * through the read-only file system provider. It then runs the command through the command feature
 * with a capped timeout and hands the raw result, the command and the optional query to an
 * LLM-backed transformation, which produces the returned ExecuteToolResult. The companion object
 * holds one static descriptor, and every instance reuses it.
 */
package ai.grazie.code.exec.tools

import ai.grazie.code.exec.tools.execute.ExecuteCommandFeature
import ai.grazie.code.exec.tools.llm.ExecuteOutputTransformationFeature
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.fail
import ai.solromex.prompt.executor.model.PromptExecutor
import ai.solromex.prompt.llm.LLModel
import ai.solromex.prompt.text.text
import ai.solromex.rag.base.files.FileSystemProvider
import io.github.oshai.kotlinlogging.KLogger
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Path is whatever path type the feature and the file system provider share; executor and llm are
 * used only to build the output transformation.
 */
class ExecuteInShellTool<Path>(
    private val feature: ExecuteCommandFeature<Path>,
    executor: PromptExecutor,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    llm: LLModel
) : Tool<ExecuteInShellTool.Args, ExecuteToolResult>() {
    /**
     * Property names are snake_case so they match the parameter names declared in the descriptor;
     * omitted optional values fall back to these defaults, for example 60 seconds for timeout_sec.
     */
    @Serializable
    data class Args(
        val command: String,
        val working_dir: String,
        val summarize_query: String? = null,
        val environment: List<String> = emptyList(),
        val timeout_sec: Int = 60,
    ) : ToolArgs

    /**
     * Built once per tool instance and shared by every execute call on it.
     */
    private val transform = ExecuteOutputTransformationFeature(executor, llm)

    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Points at the companion's descriptor, so all instances advertise the same name and
     * parameters.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor


    override suspend fun execute(args: Args): ExecuteToolResult {
        // Each entry is split at the first '=' only, so "OPTS=a=b" becomes OPTS to "a=b", while
        // "DEBUG" with no '=' yields one part and fail stops the call before anything runs; if a
        // name repeats, associate keeps the last value.
        val environment = args.environment.associate {
            val parts = it.split("=", limit = 2)
            if (parts.size != 2) {
                fail("Invalid environment variable: $it")
            }
            parts[0] to parts[1]
        }.toMutableMap()
        // working_dir is turned into a Path via fromAbsolutePathString, which matches the
        // descriptor's demand for an absolute path. As an example of the cap, timeout_sec 600
        // becomes ten minutes and is cut to five, while 30 stays thirty seconds.
        val result = feature.execute(
            command = args.command,
            environment = environment,
            workingDir = fs.fromAbsolutePathString(args.working_dir),
            // the requested timeout is capped at five minutes
            timeout = minOf(args.timeout_sec.toDuration(DurationUnit.SECONDS), 5.toDuration(DurationUnit.MINUTES))
        )

        // The command and summarize_query are passed along with the raw result, so the
        // transformation can shape or summarize large output before it goes back to the model.
        return transform.transform(result, args.command, args.summarize_query)
    }

    companion object {
        private val logger: KLogger = KotlinLogging.logger {  }
        /**
         * Only command and working_dir are required; environment, summarize_query and timeout_sec
         * are optional and map to the Args fields with defaults.
         */
        val descriptor = ToolDescriptor(
            name = "run_in_shell",
            description = text {
                +"Executes a user\u2010specified shell command IN a given working directory."
                +"It captures stdout, stderr, and exit code, returning them in a structured result."
                +"Do not use this tool to change system configuration, install software, or escalate privileges."
                +"If the command exceeds the timeout or returns a non\u2010zero exit code, that information is surfaced to the caller."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "command",
                    description = text {
                        +"The exact shell command line to execute, e.g. \"git status\" or \"./gradlew assemble\"."
                        +"Do not include 'cd' commands here, instead utilize working_dir"
                    },
                    type = ToolParameterType.String
                ),
                ToolParameterDescriptor(
                    name = "working_dir",
                    description = text {
                        +"An absolute filesystem path where the command runs, e.g. \"/home/user/project\"."
                        +"Must exist and be accessible; otherwise execution will fail immediately."
                    },
                    type = ToolParameterType.String
                )
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor(
                    name = "environment",
                    description = text {
                        +"Additional environment variables, each in name=value format."
                        +"For example: LANG=en_US.UTF-8 or DEBUG=false."
                    },
                    type = ToolParameterType.List(ToolParameterType.String)
                ),
                ToolParameterDescriptor(
                    name = "summarize_query",
                    description = text {
                        +"A brief natural-language query to extract or summarize relevant portions"
                        +"from potentially large outputs, e.g. \"show only error lines\" or \"extract config settings\"."
                        +"Keep under 200 characters."
                    },
                    type = ToolParameterType.String
                ),
                ToolParameterDescriptor(
                    name = "timeout_sec",
                    description = text {
                        +"(Optional) Maximum execution time in seconds (1 to 300)."
                        +"Defaults to 60 sec. If the command runs longer, it will be terminated."
                    },
                    type = ToolParameterType.Integer
                )
            )
        )
   }
}
