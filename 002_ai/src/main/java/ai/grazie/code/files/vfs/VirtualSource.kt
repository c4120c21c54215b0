package ai.grazie.code.files.vfs

import ai.grazie.code.files.vfs.memory.VirtualFileSystem
import kotlinx.io.Buffer
import kotlinx.io.RawSource
import kotlin.math.min

/**
 * An internal Virtual Source opened for a requested Virtual File System path.
 * This Virtual Source is used to read byte contents of a [ai.grazie.code.files.vfs.memory.VirtualFile].
 * It takes an internal path of Virtual File System, looks up the file at the given [path]
 * and reads from its bytes content.
 *
 * @param fs The `VirtualFileSystem` object representing the target file system.
 * @param path The `VirtualPath` pointing to a Virtual File to read from.
 */
internal class VirtualSource(fs: VirtualFileSystem, private val path: VirtualPath) : RawSource {
    /**
     * The content is read once at construction; later writes to the file are not seen by this
     * source.
     */
    private val content: ByteArray
    private var position: Int = 0
    private var isOpened: Boolean = false

    init {
        val file = fs.getFile(path)
            ?: error("Virtual Source error. Source file does not exit: '$path'")
        content = file.content
        isOpened = true
    }

    override fun readAtMostTo(sink: Buffer, byteCount: Long): Long {
        check(isOpened) { "Virtual Source is closed. Unable to read from a file source: '$path'" }

        // End of content
        if (position >= content.size) return -1L

        // Example: 10 bytes at position 8 with byteCount 5 gives 2; the Int difference widens to
        // Long before comparing.
        val actualByteCount = min(byteCount, (content.size - position).toLong())
        // If there is anything to write to sink
        if (actualByteCount > 0) {
            // Write a maximum possible content from the current position to sink
            sink.write(content, position, position + actualByteCount.toInt())
            position += actualByteCount.toInt()
        }
        // A zero byteCount returns 0 while content remains; -1 is only returned at the end.
        return actualByteCount
    }

    override fun close() {
        // Closing can be repeated; reads after it fail the check.
        isOpened = false
    }
}
