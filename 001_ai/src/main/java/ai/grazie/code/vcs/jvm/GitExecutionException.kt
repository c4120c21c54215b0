/*
 * Reports a failed git run as an IOException whose message lists the arguments, the error output
 * and the exit code, each on its own line.
 */
package ai.grazie.code.vcs.jvm

import java.io.IOException

class GitExecutionException(vararg arguments: String, exitCode: Int, errorOutput: String? = null) :
    IOException(
        buildString {
            append("Error executing git process with args: ${arguments.toList()}").append('\n')

            /**
             * Null or whitespace-only error output is skipped, which leaves only the argument and
             * exit-code lines.
             */
            if (!errorOutput.isNullOrBlank()) {
                append(errorOutput).append('\n')
            }

            append("Exit code: $exitCode").append('\n')
        }
    )
