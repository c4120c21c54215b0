/*
 * Holds the settings for running the daemon: version, directories, millisecond timing values and
 * an optional log file, with invalid timings rejected at construction. The companion reads the
 * host OS and architecture from the JVM and pairs them with a version to form an executable
 * identifier.
 */
package ai.grazie.code.agents.ideformer.daemon

import ai.grazie.code.agents.ideformer.executable.IdeFormerExecutableIdentifier
import ai.grazie.code.exec.jvm.JVMDeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceArchitecture
import ai.grazie.code.exec.model.DeviceOS
import java.nio.file.Files
import java.nio.file.Path
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/**
 * When workingDir is omitted, each construction creates a fresh temporary directory on disk as a
 * side effect.
 */
class IdeFormerDaemonConfig(
    val version: String,
    val workingDir: Path = Files.createTempDirectory("ideformer-workdir"),
    val cacheDir: Path? = null,
    val resourcesDir: Path? = null,
    val healthCheckIntervalMillis: Long = 5.minutes.inWholeMilliseconds,
    val startTimeoutMillis: Long = 5.minutes.inWholeMilliseconds,
    val startCheckDelayMillis: Long = 1.seconds.inWholeMilliseconds,
    val logFile: Path? = null
) {
    init {
        // Zero is accepted for the interval and the check delay, but the start timeout must be at
        // least 1 ms; any violation throws IllegalArgumentException.
        require(healthCheckIntervalMillis >= 0) { "Health check interval can't be negative!" }
        require(startTimeoutMillis > 0) { "Start timeout must be positive!" }
        require(startCheckDelayMillis >= 0) { "Start check delay can't be negative!" }
    }

    companion object {
        /**
         * Each access queries the JVM again rather than caching the value.
         */
        val os: DeviceOS
            get() = JVMDeviceMetadataProvider.os()

        val architecture: DeviceArchitecture
            get() = JVMDeviceMetadataProvider.architecture()

        /**
         * The version is used as given, while OS and architecture always describe the current
         * host.
         */
        fun ideFormerIdentifier(version: String): IdeFormerExecutableIdentifier {
            return IdeFormerExecutableIdentifier(
                version,
                os,
                architecture,
            )
        }
    }
}
