/*
 * Helpers over VirtualFileSystem that encode text as UTF-8, overwrite a file by deleting and
 * recreating it, and wrap the system in a provider.
 */
package ai.grazie.code.files.vfs.memory

import ai.grazie.code.files.vfs.VirtualPath
import ai.grazie.code.files.vfs.provider.VfsFileSystemProvider

fun VirtualFileSystem.writeFile(path: VirtualPath, content: String) {
    writeFile(path, content.encodeToByteArray())
}

fun VirtualFileSystem.writeFile(path: VirtualPath, content: ByteArray) {
    // A folder at path is refused; deleting first lets an existing file be replaced.
    require(this.getFolder(path) == null) { "Cannot write a file to a folder" }

    delete(path)
    createFile(path, content)
}

fun VirtualFileSystem.createFile(path: VirtualPath, content: String): VirtualFile =
    createFile(path, content.encodeToByteArray())

val VirtualFileSystem.provider: VfsFileSystemProvider
    get() = VfsFileSystemProvider(this)
