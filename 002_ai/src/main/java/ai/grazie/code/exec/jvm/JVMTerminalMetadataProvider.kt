/*
 * Reports terminal facts from the running JVM: the shell from the SHELL environment variable,
 * which may be null, and the working directory, user name and home directory from system
 * properties.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.TerminalMetadataProvider
import java.nio.file.Path

internal object JVMTerminalMetadataProvider : TerminalMetadataProvider<Path> {
    override fun shell(): String? {
        return System.getenv("SHELL")
    }

    override fun current(): Path {
        return Path.of(System.getProperty("user.dir"))
    }

    override fun user(): String {
        return System.getProperty("user.name")
    }

    override fun userhome(): Path {
        return Path.of(System.getProperty("user.home"))
    }
}
