package ai.grazie.code.files.vfs.memory

/**
 * A folder is itself an entry, so it can be listed alongside files in another folder's entries.
 */
public interface VirtualFolder: VirtualEntry {
    /**
     * Holds both files and folders; use listFiles or listFolders to get only one kind.
     */
    public val entries: List<VirtualEntry>

    /** Create a child file with the given name and content. */
    public fun createFile(name: String, content: ByteArray): VirtualFile

    /** Write [content] to the file [name] under this folder. */
    public fun writeFile(name: String, content: ByteArray): VirtualFile

    /** Create a child folder with the given name. */
    public fun createFolder(name: String): VirtualFolder

    /** Get a child file by [name], or null. */
    public fun getFile(name: String): VirtualFile?

    /** Get a child folder by [name], or null. */
    public fun getFolder(name: String): VirtualFolder?

    /** List child files. */
    public fun listFiles(): List<VirtualFile>

    /** List child folders. */
    public fun listFolders(): List<VirtualFolder>

    /** Delete a child entry by [name]. Returns true if removed. */
    public fun delete(name: String): Boolean
}
