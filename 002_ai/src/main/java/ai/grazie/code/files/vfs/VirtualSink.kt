package ai.grazie.code.files.vfs

import ai.grazie.code.files.vfs.memory.VirtualFile
import ai.grazie.code.files.vfs.memory.VirtualFileSystem
import ai.grazie.code.files.vfs.memory.writeFile
import kotlinx.io.Buffer
import kotlinx.io.RawSink
import kotlinx.io.readByteArray

/**
 * A Virtual Sink that is capable of storing contents of a requested Virtual File System path.
 * This function attempts to find an existing VirtualFile at the given `path` within the VFS (`fs`).
 * If the file is found, it is selected for writing.
 * If the file is NOT found, a new `VirtualFile` is implicitly created at the location
 * before writing begins.
 * All writes to the VFS are performed on a `VirtualSink` object. The content
 * is written to an intermediate mutable buffer.
 * When `flush()` or `close()` methods are called, the buffer contents are
 * appended to the existing file content or overwrite existing contents.
 *
 * @param fs The `VirtualFileSystem` object representing the target file system.
 * @param path The `VirtualPath` pointing to the file to be written to or created.
 * @param append If `true`, the buffer contents will be appended to the existing
 * file content during flush/close. If `false`, the existing file content
 * will be completely overwritten by the buffer contents.
 */
internal class VirtualSink(private val fs: VirtualFileSystem, path: VirtualPath, private val append: Boolean = false):  RawSink {
    /**
     * Set once and cleared only by close, after which write and flush throw.
     */
    private var isOpened: Boolean = true
    /**
     * The file is created here, at construction, so an empty file exists even if nothing is ever
     * written or flushed.
     */
    private val targetFile: VirtualFile = fs.getFile(path) ?: fs.createFile(path)
    /**
     * Bytes gather here and reach the file system only on flush or close.
     */
    private val intermediateBuffer = mutableListOf<Byte>()
    /**
     * Set after the first successful flush; later flushes then add to the content already written.
     */
    private var hasFlushed: Boolean = false

    override fun write(source: Buffer, byteCount: Long) {
        check(isOpened) { "Virtual Sink is closed. Unable to write to a file sink: '${targetFile.path}'" }
        require(byteCount >= 0) { "Virtual Sink requirement failed. byteCount < 0: $byteCount" }
        // A zero count returns early, leaving the source untouched.
        if (byteCount == 0L) return
        val writeBuffer = Buffer()
        source.copyTo(out = writeBuffer, 0, byteCount)
        // The written bytes are consumed from the source
        source.skip(byteCount)
        intermediateBuffer.addAll(writeBuffer.readByteArray().toList())
    }

    override fun flush() {
        check(isOpened) { "Virtual Sink is closed. Unable to flush a file sink: '${targetFile.path}'" }
        // Nothing to write
        if (intermediateBuffer.isEmpty()) return
        // With append, each flush adds to the file's current content; without it, the
        // first non-empty flush replaces the whole file and later flushes add to what this
        // sink has already written. writeFile replaces the file, so it is looked up anew.
        val newContent = if (append || hasFlushed) {
            (fs.getFile(targetFile.path)?.content ?: ByteArray(0)) + intermediateBuffer.toByteArray()
        }
        else {
            intermediateBuffer.toByteArray()
        }
        fs.writeFile(targetFile.path, newContent)
        hasFlushed = true
        // Clearing after a successful write keeps a later flush from writing the same bytes twice.
        intermediateBuffer.clear()
    }

    /**
     * A second close does nothing, because isOpened is already false.
     */
    override fun close() {
        if (isOpened) {
            // If flush throws, isOpened stays true, so close can be tried again.
            flush()
            isOpened = false
        }
    }
}
