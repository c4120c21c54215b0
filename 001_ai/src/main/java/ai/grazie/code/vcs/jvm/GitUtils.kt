/*
 * Lists the files Git tracks in a repository by running `git ls-files -z` and resolving each
 * zero-separated name against the repository directory. A private splitter turns the output stream
 * into one byte chunk per name, holding bytes of a name that spans reads until mergeByteArrays
 * joins them. The result is null when there is no .git entry, the process exits nonzero, or any
 * step throws.
 */
package ai.grazie.code.vcs.jvm

import java.io.InputStream
import java.nio.file.Path
import kotlin.io.path.absolute
import kotlin.io.path.exists

fun getGitTrackedFiles(repoDir: Path): List<Path>? {
    if (!repoDir.resolve(".git").exists()) return null

    return runCatching {
        val process = ProcessBuilder("git", "ls-files", "-z")
            .directory(repoDir.absolute().toFile())
            .start()
        val trackedFiles = process.inputStream.use { inputStream ->
            inputStream.chunks().map { it.decodeToString() }.filterNot { it.isBlank() }.map { repoDir.resolve(it) }.toList()
        }
        // The output is read to the end before waiting, and a nonzero exit discards the names.
        if (process.waitFor() == 0) trackedFiles else null
    }.onFailure { println("Failed to get tracked files from Git: ${it.message}") }.getOrNull()
}

// Splits the stream into chunks separated by zero bytes; the remainder after the last separator comes last.
private fun InputStream.chunks(): Sequence<ByteArray> = sequence {
    val buffers = mutableListOf<ByteArray>()
    val buffer = ByteArray(DEFAULT_BUFFER_SIZE)

    var bytesRead = read(buffer)
    while (bytesRead >= 0) {
        // The copy is needed because the next read overwrites buffer.
        var truncated = buffer.copyOf(bytesRead)

        var nextNull = truncated.indexOf(0)
        if (nextNull >= 0) {
            // The first zero ends the name whose earlier bytes are held in buffers.
            yield(mergeByteArrays(buffers, truncated.copyOfRange(0, nextNull)))
            buffers.clear()

            truncated = truncated.copyOfRange(nextNull + 1, truncated.size)
            nextNull = truncated.indexOf(0)
            while (nextNull >= 0) {
                yield(truncated.copyOfRange(0, nextNull))
                truncated = truncated.copyOfRange(nextNull + 1, truncated.size)
                nextNull = truncated.indexOf(0)
            }
        }

        // Bytes after the last zero start the next name.
        if (truncated.isNotEmpty()) {
            buffers.add(truncated)
        }

        bytesRead = read(buffer)
    }

    // For reads "a\0b" then "c\0", the chunks are "a", "bc" and then an empty one.
    yield(mergeByteArrays(buffers, ByteArray(0)))
}

private fun mergeByteArrays(arrays: List<ByteArray>, suffix: ByteArray): ByteArray {
    val totalSize = arrays.sumOf { it.size } + suffix.size
    val result = ByteArray(totalSize)
    var currentIndex = 0
    for (array in arrays) {
        array.copyInto(result, currentIndex)
        currentIndex += array.size
    }
    suffix.copyInto(result, currentIndex)
    return result
}
