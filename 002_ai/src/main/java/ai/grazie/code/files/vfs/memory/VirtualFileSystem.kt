package ai.grazie.code.files.vfs.memory

import ai.grazie.code.files.vfs.VirtualPath

/**
 * A virtual file system whose entries are addressed by [VirtualPath].
 */
public interface VirtualFileSystem {
    /** Root folder of this file system. */
    public val root: VirtualFolder

    /** Resolve a file by its path. Returns null if not found or not a file. */
    public fun getFile(path: VirtualPath): VirtualFile?

    /** Resolve a folder by its path. Returns null if not found or not a folder. */
    public fun getFolder(path: VirtualPath): VirtualFolder?

    /** Create all missing folders on the given path. */
    public fun createFolders(path: VirtualPath): VirtualFolder

    /** Create a file at the given path with the given content. */
    public fun createFile(path: VirtualPath, content: ByteArray = ByteArray(0)): VirtualFile

    /** Delete entry (file or folder). Returns true if removed. */
    public fun delete(path: VirtualPath): Boolean

    /** Move (rename) a file or folder to a new location. */
    public fun move(from: VirtualPath, to: VirtualPath): Boolean

    /** Copy a file or folder to a new location. */
    public fun copy(from: VirtualPath, to: VirtualPath): Boolean

    /**
     * Each call to inMemory builds a separate, empty file system; instances share no state.
     */
    public companion object {
        /** Create a new in-memory VFS instance. */
        public fun inMemory(): VirtualFileSystem = InMemoryFileSystem()
    }
}
