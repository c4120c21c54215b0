/*
 * Exposes the files of a virtual file system as text documents, using each file's path itself as
 * the document handle. Reads decode the file bytes as UTF-8. The inner edit class either replaces
 * a file's whole text or splices new text between two line/column positions, turning them into
 * character offsets by scanning the current text from its start.
 */
package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.memory.VirtualFileSystem
import ai.grazie.code.files.vfs.memory.writeFile

/**
 * A DocumentProvider backed by a [VirtualFileSystem].
 * All documents are identified by [VirtualPath].
 */
public class VfsDocumentProvider(
    private val fs: VirtualFileSystem,
) : DocumentProvider<VirtualPath, VirtualPath> {

    /**
     * The handle is returned only when the path resolves to a file, so folders and absent paths
     * give null.
     */
    override suspend fun document(path: VirtualPath): VirtualPath? =
        path.takeIf { fs.getFile(it) != null }

    override suspend fun text(document: VirtualPath): CharSequence =
        fs.getFile(document)?.content?.decodeToString() ?: ""

    public inner class VfsDocumentEdit: DocumentProvider.Edit<VirtualPath, VirtualPath> {
        override suspend fun setText(
            document: VirtualPath,
            text: String,
            range: DocumentProvider.DocumentRange?
        ) {
            // Without a range, the whole text becomes the file's new content.
            if (range == null) {
                fs.writeFile(document, text.encodeToByteArray())
                return
            }

            // A range edit on an absent file reads "", so both offsets are 0 and the file ends up
            // holding just the new text.
            val content = this@VfsDocumentProvider.text(document)

            val startIdx = calcOffset(content, range.start)
            val endIdx = calcOffset(content, range.end)
            val newText = buildString {
                append(content, 0, startIdx)
                append(text)
                append(content, endIdx, content.length)
            }
            fs.writeFile(document, newText.encodeToByteArray())
        }

        /** Converts a line/column position into a character offset, capped at the text length. */
        private fun calcOffset(content: CharSequence, pos: DocumentProvider.Position): Int {
            var line = 0
            var col = 0
            var idx = 0
            while (idx < content.length) {
                if (line == pos.line && col == pos.column) break
                val ch = content[idx]
                if (ch == '\n') {
                    line++; col = 0
                } else {
                    col++
                }
                idx++
            }
            return idx
        }
    }
}
