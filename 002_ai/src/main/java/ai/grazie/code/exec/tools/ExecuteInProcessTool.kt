/*
 * Exposes a process-execution tool to a language-model agent and runs each call in a fixed order.
 * It rejects chained commands, turns the environment list into a map, and caps the timeout. It
 * then resolves the working directory through the read-only file system provider and runs the
 * command through the execution feature. Finally it passes the raw result, the command and the
 * summarize query to an output-transformation step built on the prompt executor and model. The
 * companion holds one descriptor and logger, which every instance shares.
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
import io.github.oshai.kotlinlogging.KotlinLogging
import kotlin.time.Duration
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * SandboxPath ties the execution feature and the file system provider to one path type, so the
 * directory resolved by fs can be passed straight to feature.execute.
 */
class ExecuteInProcessTool<SandboxPath>(
    private val feature: ExecuteCommandFeature<SandboxPath>,
    executor: PromptExecutor,
    private val fs: FileSystemProvider.ReadOnly<SandboxPath>,
    llm: LLModel,
) : Tool<ExecuteInProcessTool.Args, ExecuteToolResult>() {
    /**
     * Built once per tool from the executor and model passed in. Every execute call reuses it to
     * turn the raw command result into the returned ExecuteToolResult.
     */
    private val transform = ExecuteOutputTransformationFeature(executor, llm)

    /**
     * The snake_case property names are the JSON keys the serializer reads, and they match the
     * parameter names in the descriptor. environment and timeout have defaults, so only the three
     * parameters the descriptor marks as required must be present.
     */
    @Serializable
    data class Args(
        val command: String,
        val working_dir: String,
        val environment: List<String> = listOf(),
        val summarize_query: String,
        val timeout: String = "60s",
    ) : ToolArgs

    /**
     * Decodes the model's JSON arguments into Args before execute runs.
     */
    override val argsSerializer: KSerializer<Args> = Args.serializer()

    /**
     * Points at the companion's single descriptor, so every instance reports the same name and
     * parameters.
     */
    override val descriptor: ToolDescriptor = Companion.descriptor

    override suspend fun execute(args: Args): ExecuteToolResult {
        // Only the literal "&&" sequence is checked here. The rest of the command string is passed
        // to the feature unchanged.
        if(args.command.contains("&&"))
            fail("Command may execute only one command at a time. Use multiple tools for multiple commands.")

        // Each entry must be of the form name=value
        val environment = args.environment.associate {
            // With limit 2, only the first "=" separates name from value. For example, "OPTS=a=b"
            // becomes OPTS to "a=b", while "LANG" alone gives a single element and is reported
            // through fail.
            val pair = it.split("=", limit = 2)
            if (pair.size != 2) {
                fail("Invalid environment variable: $pair")
            }
            // associate keeps the last pair for a repeated name. For example, ["X=1", "X=2"]
            // yields X=2.
            pair[0] to pair[1]
        }.toMutableMap()

        // Uses Kotlin's Duration string format, so "60s" or "2m" parse, and a malformed string
        // makes Duration.parse throw IllegalArgumentException.
        val parsedTimeout = Duration.parse(args.timeout)
        // Fixed ceiling that the requested timeout is compared against below.
        val maxTimeout = 5.toDuration(DurationUnit.MINUTES) // Enforce maximum 5-minute timeout

        // Use the smaller value between parsed timeout and max allowed timeout
        val effectiveTimeout = minOf(parsedTimeout, maxTimeout)

        // working_dir must be an absolute path string, which fs converts into the SandboxPath the
        // feature expects. The capped timeout is passed here, not the parsed one. For example,
        // "10m" runs with 5 minutes, while "60s" stays 60 seconds.
        val result = feature.execute(args.command, environment, fs.fromAbsolutePathString(args.working_dir), effectiveTimeout)
        // The message lambda is only evaluated if info logging is enabled, so the full raw output
        // is not formatted otherwise.
        logger.info { "Executed command '${args.command}' with output: $result"}
        // The transformed value, not the raw result, is what the tool returns to the caller.
        val transformed = transform.transform(result, args.command, args.summarize_query)
        logger.info { "Summarized output:\n $transformed" }
        return transformed
    }

    companion object {
        private val logger = KotlinLogging.logger {}
        /**
         * Required and optional parameters are listed separately. command, working_dir and
         * summarize_query must be supplied, while environment and timeout may be omitted and fall
         * back to the defaults declared in Args.
         */
        val descriptor = ToolDescriptor(
            name = "execute_process",
            description = text {
                +"This tool executes a given command as an isolated process within a specified directory. "
                +"It manages the process execution, NOT a shell environment. "
                +"The command runs as a separate process with its own environment settings and working directory. "
                +"Executed processes cannot modify the parent application's working directory or environment variables. "
                +"Commands must use relative path references to files or directories, and must not attempt to access system resources outside the given context."
                +"It should be used only for safe operations and is not intended for commands that modify critical system configurations."
                +"This tool supports filtering or summarizing the output based on a provided query, which helps extract relevant information from potentially verbose output. "
                +"Commands will automatically time out after 30 seconds by default, but this can be configured using the timeout parameter. "
                +"There is a maximum allowed timeout of 5 minutes. "
                +"Long-running commands should be broken down into smaller steps to avoid timeouts."
            },
            requiredParameters = listOf(
                ToolParameterDescriptor(
                    name = "command",
                    description = text {
                        +"The exact command to be spawned as a process. "
                        +"This should be formatted as you would provide it to a program launcher, not a shell. "
                        +"Commands must use only relative path references to files or directories. "
                        +"Include any necessary options or parameters as separate arguments."
                    },
                    type = ToolParameterType.String
                ),
                ToolParameterDescriptor(
                    name = "working_dir",
                    description = text {
                        +"An absolute system path where the command must be executed. "
                        +"This path determines the working directory for the command, ensuring it runs in the correct context. "
                    },
                    type = ToolParameterType.String
                ),
                ToolParameterDescriptor(
                    name = "summarize_query",
                    description = text {
                        +"A directive that guides extraction of specific information from command outputs that are too large to process directly. "
                        +"When you specify a command that might generate extensive output, include this parameter to indicate what information you're actually looking for. "
                        +"For instance, if you need error messages, configuration settings, or specific patterns in the output, state this clearly. "
                        +"Without this parameter, large outputs may be truncated or summarized generically. With it, extraction will focus on preserving exactly what you need. "
                        +"Keep under 200 characters and be as specific as possible about your information requirements."
                    },
                    type = ToolParameterType.String
                )
            ),
            optionalParameters = listOf(
                ToolParameterDescriptor(
                    name = "environment",
                    description = text {
                        +"A list of environment variables to be set for the command. "
                        +"These variables will be set in the command's environment before execution. "
                        +"Each of the values should be in a form name=value, such as LANG=en_US.UTF-8."
                    },
                    type = ToolParameterType.List(ToolParameterType.String)
                ),
                ToolParameterDescriptor(
                    name = "timeout",
                    description = text {
                        +"The maximum time to wait for the command to complete. "
                        +"If not specified, the default timeout of 30 seconds will be used. "
                        +"For long-running commands, consider increasing this value or breaking down the command into smaller steps. "
                        +"The value should be a string representing a duration, such as '60s', '2m', or '5m'. "
                        +"Note that there is a maximum allowed timeout of 5 minutes."
                        +"Try avoiding to use to long timeouts unless absolutely necessary. "
                        +"Use the default value of 30sec as much as possible."
                    },
                    type = ToolParameterType.String
                )
            )
        )
    }
}
