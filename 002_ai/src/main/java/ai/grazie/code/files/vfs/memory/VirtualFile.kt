/*
 * A file holding raw bytes; asText decodes them as UTF-8.
 */
package ai.grazie.code.files.vfs.memory

interface VirtualFile : VirtualEntry {
    val content: ByteArray

    fun asText(): String = content.decodeToString()
}
