package ai.grazie.code.agents.ideformer.daemon

import ai.grazie.code.agents.ideformer.executable.IdeFormerExecutableIdentifier
import ai.grazie.code.agents.ideformer.executable.calculateSHA256Checksum
import ai.grazie.code.exec.model.DeviceArchitecture
import ai.grazie.code.exec.model.DeviceOS
import io.github.oshai.kotlinlogging.KotlinLogging
import java.net.URI
import java.nio.channels.FileChannel
import java.nio.file.Path
import java.nio.file.Paths
import java.nio.file.StandardOpenOption
import kotlin.io.path.absolutePathString
import kotlin.io.path.createFile
import kotlin.io.path.createParentDirectories
import kotlin.io.path.deleteExisting
import kotlin.io.path.exists
import kotlin.io.path.inputStream
import kotlin.io.path.isExecutable
import kotlin.io.path.outputStream

/**
 * Resolves path to the ideformer executable for a given [version], [os] and [architecture] combination.
 *
 * Resolution process:
 * 1. Constructs a resource path based on the provided parameters
 *
 * 2. If [IdeFormerDaemonConfig.resourcesDir] is set:
 *    - Converts the resource path into an absolute path by joining it with the resources directory
 *    - Acts purely like a file resolver, IdeFormer executable must exist at this location
 * 3. Otherwise:
 *    - Loads the executable from bundled JAR resources using [resourcesClassLoader]
 *    - If the JAR resource can be directly converted to a file path, returns that path
 *    - If running from within a JAR file, extracts the executable with proper permissions to a cache directory
 *      ([IdeFormerDaemonConfig.cacheDir]) and returns the cached path
 *
 * 4. Verifies that the resolved executable file is executable, throwing an exception if not
 *
 * @param config The configuration containing version, resource and cache directories
 * @param resourcesClassLoader The classloader to use for loading bundled JAR resources
 */
public class IdeFormerExecutableResolver(
    private val config: IdeFormerDaemonConfig,
    private val resourcesClassLoader: ClassLoader
) {
    private val logger = KotlinLogging.logger { }

    // Used later to describe where we searched for the executable in case we can't find it
    private val searchedLocationsMessages = mutableListOf<String>()

    /**
     * Resolves the ideformer executable for the current device and throws an exception if couldn't find.
     */
    public fun resolve(): Path {
        // The messages are cleared per call so the error lists only the locations tried in this
        // resolution, including the fallback attempt.
        searchedLocationsMessages.clear()

        val executablePath =
            tryResolve(config.version, IdeFormerDaemonConfig.os, IdeFormerDaemonConfig.architecture) ?:

            // If arm64 executable couldn't be found on mac or windows, try to fall back to automatic arm emulation on x64
            if (IdeFormerDaemonConfig.os in listOf(DeviceOS.MAC_OS, DeviceOS.WINDOWS) && IdeFormerDaemonConfig.architecture == DeviceArchitecture.ARM_64) {
                logger.warn {
                    "ideformer executable for ${IdeFormerDaemonConfig.os.name} ${IdeFormerDaemonConfig.architecture.name} " +
                            "is not found, trying to fall back to X86_64"
                }
                // Only the X86_64 lookup is retried; on other systems, or on other architectures,
                // a miss falls straight through to the exception.
                tryResolve(config.version, IdeFormerDaemonConfig.os, DeviceArchitecture.X86_64)
            } else {
                null
            } ?: throw IllegalArgumentException("Can't find ideformer executable, tried: $searchedLocationsMessages")

        // Verify that the found executable is actually executable
        if (!executablePath.isExecutable()) {
            throw IllegalArgumentException(
                "ideformer executable is not executable: ${executablePath.absolutePathString()}"
            )
        }

        logger.info {
            "Resolved ideformer executable: ${executablePath.absolutePathString()}"
        }

        return executablePath
    }

    private fun tryResolve(version: String, os: DeviceOS, arch: DeviceArchitecture): Path? {
        val identifier = IdeFormerExecutableIdentifier(version, os, arch)

        // When resourcesDir is set, the classloader and cache are never consulted, even if the
        // file is missing there.
        if (config.resourcesDir != null) {
            val executablePath = config.resourcesDir.resolve(identifier.resourcePath).also {
                searchedLocationsMessages.add("Provided dir: ${it.absolutePathString()}")
            }

            return if (executablePath.exists()) {
                executablePath
            } else {
                null
            }
        }

        searchedLocationsMessages.add("Resources: ${identifier.resourcePath}")

        val url = resourcesClassLoader.getResource(identifier.resourcePath)
        // A resource that is not found yields null so the caller can try the fallback
        // architecture.
        val resourceUri = url?.toURI() ?: return null

        return when (resourceUri.scheme) {
            "file" -> Paths.get(resourceUri)
            "jar" -> resolveJarResource(identifier.resourcePath, resourceUri)
            else -> throw IllegalArgumentException("Unsupported URI scheme ${resourceUri.scheme} in URI $resourceUri")
        }
    }

    /**
     * If the resource file resides inside a JAR file, it is _usually_ not possible to access
     * its direct path. This method extracts the resource from the JAR file to a cache directory
     * and returns the resulting file path.
     */
    private fun resolveJarResource(executableResourcePath: String, resourceUri: URI): Path {
        // A "jar" resource can only be served through extraction, so a missing cacheDir fails here
        // instead of returning null.
        require(config.cacheDir != null) {
            "cacheDir must be set to extract resources from JAR"
        }

        val cachedExecutable = config.cacheDir.resolve(executableResourcePath)

        // Decide whether we need to perform the extraction operation:
        //
        // 1. If the file doesn't exist, we need to extract
        // 2. If the file is locked, we assume that it is already used by another process, so we don't attempt to perform an extraction
        //       Otherwise, we won't be able to write to the file
        // 3. If the file exists, but its checksum doesn't match checksum of the resource, we remove
        //    the stale file cache and perform the extraction
        val cachedExists = cachedExecutable.exists()
        val cachedLocked = isFileLocked(cachedExecutable)

        val cachedExecutableChecksum by lazy {
            cachedExecutable.inputStream().use { stream -> calculateSHA256Checksum(stream) }
        }

        val resourcesExecutableChecksum by lazy {
            resourceUri.toURL().openStream().use { stream -> calculateSHA256Checksum(stream) }
        }

        // When the cached file is locked, it is returned as is without comparing checksums, even
        // if it is stale. The lazy checksums are only computed when the file exists and is not
        // locked, so a missing file is never read.
        if (!cachedLocked && (!cachedExists || cachedExecutableChecksum != resourcesExecutableChecksum)) {
            if (cachedExists) {
                logger.warn { """
                    Cached IdeFormer executable exists, but SHA256 checksum doesn't match checksum of the resource, will replace cached.
                    Cached ${cachedExecutable.absolutePathString()}: $cachedExecutableChecksum
                    Resource $executableResourcePath: $resourcesExecutableChecksum
                    """.trimIndent()
                }
                cachedExecutable.deleteExisting()
            }

            cachedExecutable.createParentDirectories()
            // createFile fails if another process created the file after the existence check
            // above.
            cachedExecutable.createFile()
            // The permission is set on the empty file before copying; the later write goes to the
            // same file and does not clear it.
            cachedExecutable.toFile().setExecutable(true)

            resourceUri.toURL().openStream().use { input ->
                cachedExecutable.outputStream().use { output ->
                    input.copyTo(output)
                }
            }

            logger.info { "Extracted executable to cache: ${cachedExecutable.absolutePathString()}" }
        }

        return cachedExecutable
    }

    private fun isFileLocked(file: Path): Boolean {
        // A missing file counts as unlocked, so a first extraction is never skipped.
        return file.exists() // if file doesn't exist, consider it not locked
                && runCatching {
            FileChannel.open(file, StandardOpenOption.WRITE).use { channel ->
                channel.tryLock()?.close()
            }
        }.getOrNull() == null
    }
}
