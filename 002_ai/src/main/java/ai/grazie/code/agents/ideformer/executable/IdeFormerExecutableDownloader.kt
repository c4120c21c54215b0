/*
 * Downloads a versioned executable from a file repository into a local directory and returns its
 * path. `download` holds a lock shared by all instances. It fetches the `.sha256` file, checks the
 * file name it names, and stops there if the target already exists. Otherwise it streams the
 * executable to a temporary file, checks the SHA-256 and the size, and then unzips or copies the
 * file into place. It marks the result executable and always deletes the temporary file, and any
 * failure is logged and rethrown.
 */
package ai.grazie.code.agents.ideformer.executable

import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.expectSuccess
import io.ktor.client.plugins.onDownload
import io.ktor.client.request.request
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsChannel
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import io.ktor.http.contentLength
import io.ktor.http.contentType
import io.ktor.utils.io.jvm.javaio.toInputStream
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.path.absolute
import kotlin.io.path.copyTo
import kotlin.io.path.createParentDirectories
import kotlin.io.path.createTempFile
import kotlin.io.path.exists
import kotlin.io.path.fileSize
import kotlin.io.path.inputStream
import kotlin.time.DurationUnit
import kotlin.time.TimeSource
import kotlin.time.TimedValue
import kotlin.time.measureTimedValue
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

class IdeFormerExecutableDownloader(
    private val repositoryUrl: String = "https://packages.example/files/p/ideformer-local-executable/",
    private val httpClient: HttpClient = HttpClient(CIO)
) {
    init {
        // URLs are built by plain string concatenation, so without the trailing slash the base and
        // the file name would run together in one path segment.
        require(repositoryUrl.endsWith('/')) { "Repository URL must end with a /" }
    }

    fun getExecutableDownloadUrl(identifier: IdeFormerExecutableIdentifier) = repositoryUrl + identifier.downloadFile

    /**
     * For a `downloadFile` of "tool.zip", this gives the executable URL plus ".sha256", ending in
     * "tool.zip.sha256".
     */
    fun getSha256DownloadUrl(identifier: IdeFormerExecutableIdentifier) = getExecutableDownloadUrl(identifier) + ".sha256"

    suspend fun download(dir: Path, identifier: IdeFormerExecutableIdentifier): Path {
        // The mutex lives in the companion object, so all instances share it. No two downloads can
        // both see the target as missing and write it at the same time.
        return mutex.withLock {
            try {
                val checksumResult = downloadChecksum(identifier)
                // The checksum is fetched and its file name compared on every call, even when the
                // executable already exists locally.
                require(identifier.downloadFile == checksumResult.fileName) { "The identifier file name does not match the file name in the SHA-256 file" }

                val executable = dir.resolve(identifier.resourceBasePath).absolute()

                // Existence of the target is the only cache check, so an existing file is returned
                // without being verified again.
                if (!executable.exists()) {
                    executable.createParentDirectories()

                    downloadExecutableToFile(
                        executable,
                        identifier,
                        checksumResult.checksum
                    )

                    logger.info { "Saved executable to \"$executable\"." }
                }

                executable
            } catch (e: Exception) {
                logger.error { "Failed to download IdeFormer executable file: ${e.message}" }
                throw e
            }
        }
    }

    private suspend fun downloadChecksum(identifier: IdeFormerExecutableIdentifier): Sha256Result {
        val text = downloadChecksum(httpClient, identifier).bodyAsText()
        // The text is expected as a hash, whitespace, then a file name. Splitting with limit 2
        // keeps a name containing spaces whole. For example, "abc123  tool.zip\n" becomes
        // ["abc123", "tool.zip"].
        val sha256 = text.trim().split(Regex("\\s+"), limit = 2)

        check(sha256.size == 2) { "Invalid SHA256 output format: $text" }
        val (checksum, fileName) = sha256
        // A leading byte-order mark is stripped and the hash lowercased, so the exact string
        // comparison in `verifyChecksum` is not upset by either.
        return Sha256Result(checksum.removePrefix(ZERO_WIDTH_NO_BREAK_SPACE).lowercase(), fileName)
    }

    private suspend fun downloadExecutableToFile(
        target: Path,
        identifier: IdeFormerExecutableIdentifier,
        checksum: String
    ) {
        // The temporary file is created in the default temporary directory, not in `dir`.
        val temporary = createTempFile("ideformer-executable-", ".download").absolute()

        try {
            val (result, duration) = downloadExecutable(temporary, identifier)
            logger.info { "Downloaded executable in ${duration.toString(DurationUnit.SECONDS, 3)}." }

            // Both checks run before `saveFile`, so nothing reaches the target path unless the
            // checksum and the size pass.
            verifyChecksum(temporary, checksum)
            // The expected size comes from Content-Length and falls back to the size of the written
            // file when the header is absent, so such a response relies on the checksum alone.
            verifySize(temporary, result.bytes)

            saveFile(
                temporary,
                target,
                result.contentType
            )
        } finally {
            // This runs on success and failure alike. `saveFile` copies or extracts from the
            // temporary file but never moves it, so it is still here to delete.
            if (!temporary.toFile().delete()) {
                logger.warn { "Failed to clean up \"$temporary\"!" }
            }
        }
    }

    private suspend fun downloadExecutable(path: Path, identifier: IdeFormerExecutableIdentifier): TimedValue<ExecutableResult> {
        return measureTimedValue {
            logger.debug { "Download started!" }

            val response = downloadExecutable(httpClient, identifier)

            val file = response.bodyAsChannel().toInputStream()
            // `createTempFile` has already created an empty file at this path, so without
            // REPLACE_EXISTING the copy would fail because the file exists.
            Files.copy(file, path, StandardCopyOption.REPLACE_EXISTING)

            logger.debug { "Download complete!" }
            // When Content-Length is absent, the written file's own size is used.
            ExecutableResult(response.contentLength() ?: path.fileSize(), response.contentType())
        }
    }

    private fun verifyChecksum(executable: Path, checksum: String) {
        logger.debug { "Verifying checksum of \"$executable\"..." }

        val actual = executable.inputStream().use(::calculateSHA256Checksum)

        logger.debug { "Expected checksum:  $checksum" }
        logger.debug { "Actual checksum:    $actual" }

        check(checksum == actual) { "Checksum of downloaded executable does not match the expected checksum!" }
        logger.info { "Checksum verification passed successfully." }
    }

    private fun verifySize(executable: Path, size: Long) {
        logger.debug { "Verifying size of \"$executable\"..." }

        val currentSize = executable.fileSize()

        logger.debug { "Expected size:  $size" }
        logger.debug { "Actual size:    $currentSize" }

        check(currentSize == size) { "Expected $size bytes, got $currentSize!" }
        logger.info { "Size verification passed successfully." }
    }

    private fun saveFile(fileToSave: Path, target: Path, contentType: ContentType?) {
        // The branch is chosen from the response's Content-Type header, not the file name. An
        // archive is extracted into the target's parent directory, so it must produce the target
        // path there.
        if (contentType == ContentType.Application.Zip) {
            logger.debug { "Decompressing \"$fileToSave\"..." }
            fileToSave.unzip(target.parent)
            logger.info { "Successfully decompressed to \"${target.parent}\" directory" }
        } else {
            logger.debug { "Moving \"$fileToSave\" to \"$target\"..." }
            fileToSave.copyTo(target, *standardCopyOptions)
            logger.info { "Saved executable to \"$target\"!" }
        }

        // After extraction the archive must have created `target` itself. Otherwise
        // `setExecutable` returns false and this check throws.
        check(target.toFile().setExecutable(true)) { "Failed to set executable permissions for \"$target\"!" }
    }

    private suspend fun downloadChecksum(client: HttpClient, identifier: IdeFormerExecutableIdentifier): HttpResponse {
        val url = getSha256DownloadUrl(identifier)

        logger.info { "Downloading SHA256 from \"$url\"..." }

        return client.request {
            // With `expectSuccess`, a non-2xx response throws before its body is read as checksum
            // text.
            expectSuccess = true

            url(url)
            method = HttpMethod.Get
        }
    }

    private suspend fun downloadExecutable(client: HttpClient, identifier: IdeFormerExecutableIdentifier): HttpResponse {
        val url = getExecutableDownloadUrl(identifier)

        logger.info { "Downloading executable from \"$url\"..." }

        return client.request {
            expectSuccess = true

            url(url)

            // The progress listener is attached only when debug logging is on. Otherwise the
            // download runs without it.
            if (logger.isDebugEnabled()) {
                // Start of the download, shared with the progress listener
                val start = AtomicReference<TimeSource.Monotonic.ValueTimeMark?>(TimeSource.Monotonic.markNow())

                onDownload(IdeFormerExecutableDownloaderDownloadExecutableClosure5x1(start))
            }

            method = HttpMethod.Get
        }
    }

    companion object {
        /**
         * Kept static so the lock spans every downloader in the process.
         */
        private val mutex = Mutex()
        internal val logger = KotlinLogging.logger { }

        /**
         * A checksum file saved with a byte-order mark starts with this character, which would
         * otherwise become part of the hash.
         */
        private const val ZERO_WIDTH_NO_BREAK_SPACE = "\uFEFF"
    }
}
