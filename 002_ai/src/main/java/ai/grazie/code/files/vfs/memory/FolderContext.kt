/*
 * DSL receiver that adds files to its wrapped folder; each folder call creates a child and runs
 * the nested block on a context for that child.
 */
package ai.grazie.code.files.vfs.memory

@VirtualFileSystemDsl
class FolderContext(
    private val folder: VirtualFolder,
) {
    fun file(name: String, content: String = "") {
        folder.createFile(name, content.encodeToByteArray())
    }

    fun file(name: String, content: ByteArray) {
        folder.createFile(name, content)
    }

    fun folder(name: String, init: FolderContext.() -> Unit = {}) {
        val newFolder = folder.createFolder(name)
        FolderContext(newFolder).init()
    }
}
