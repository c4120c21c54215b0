/*
 * Keeps a whole file tree in memory as folders holding ordered lists of files and subfolders,
 * starting from a root at VirtualPath.ROOT. Path operations walk down from the root through each
 * parent folder, then act on one named entry in the last folder. createFolders fills in missing
 * intermediate folders for createFile, move and copy. Move and copy rebuild folders entry by entry
 * under the target, so every moved or copied entry gets a new path.
 */
package ai.grazie.code.files.vfs.memory

import ai.grazie.code.files.vfs.VirtualPath

class InMemoryFileSystem : VirtualFileSystem {
    private class InMemoryFile(
        override val path: VirtualPath,
        override var content: ByteArray,
    ) : VirtualFile

    private class InMemoryFolder(
        override val path: VirtualPath,
        private val mutableEntries: MutableList<VirtualEntry> = mutableListOf(),
    ) : VirtualFolder {
        /**
         * Returns a copy of the list, so callers can keep iterating it while the folder changes.
         */
        override val entries: List<VirtualEntry>
            get() = mutableEntries.toList()

        /**
         * Empty names and names containing a slash are rejected; the entry's path is this folder's
         * path resolved with the name, and entries keep insertion order.
         */
        override fun createFile(name: String, content: ByteArray): VirtualFile {
            require(!name.contains("/") && name.isNotEmpty()) {
                "Invalid file name: $name"
            }

            val file = InMemoryFile(path.resolve(name), content)
            mutableEntries.add(file)
            return file
        }

        override fun createFolder(name: String): VirtualFolder {
            require(!name.contains("/") && name.isNotEmpty()) {
                "Invalid folder name: $name"
            }

            val folder = InMemoryFolder(path.resolve(name))
            mutableEntries.add(folder)
            return folder
        }

        /**
         * Only an existing file can be rewritten; it is removed and a new file is appended at the
         * end of the entry list.
         */
        override fun writeFile(name: String, content: ByteArray): VirtualFile {
            require(!name.contains("/") && name.isNotEmpty()) {
                "Invalid file name: $name"
            }

            require(getFile(name) != null) { "File $name does not exist" }

            delete(name)
            val updated = InMemoryFile(path.resolve(name), content)
            mutableEntries.add(updated)
            return updated
        }

        /**
         * Lookups return the first entry of the requested kind whose last path component matches
         * name.
         */
        override fun getFile(name: String): VirtualFile? {
            return entries.filterIsInstance<VirtualFile>().firstOrNull { it.path.name == name }
        }

        override fun getFolder(name: String): VirtualFolder? {
            return entries.filterIsInstance<VirtualFolder>().firstOrNull { it.path.name == name }
        }

        override fun listFiles(): List<VirtualFile> {
            return entries.filterIsInstance<VirtualFile>()
        }

        override fun listFolders(): List<VirtualFolder> {
            return entries.filterIsInstance<VirtualFolder>()
        }

        /**
         * Removes the first entry of any kind with that name and reports whether one was found.
         */
        override fun delete(name: String): Boolean {
            val index = mutableEntries.indexOfFirst { it.path.name == name }
            if (index >= 0) {
                mutableEntries.removeAt(index)
                return true
            }

            return false
        }
    }

    override val root: VirtualFolder = InMemoryFolder(VirtualPath.ROOT)

    /**
     * Example: for /a/b.txt, the parent /a is found by recursing up to the root and then taking
     * its entry a, and b.txt is looked up there; a missing folder on the way gives null.
     */
    override fun getFile(path: VirtualPath): VirtualFile? {
        if (path.isRoot) return null

        val parent = path.parent!!
        val folder = getFolder(parent) ?: return null
        return folder.getFile(path.name)
    }

    override fun getFolder(path: VirtualPath): VirtualFolder? {
        if (path.isRoot) return root

        val parent = path.parent!!
        val folder = getFolder(parent) ?: return null
        return folder.getFolder(path.name)
    }

    /**
     * Example: for /a/b when only /a exists, a is reused and b is created; the deepest folder is
     * returned.
     */
    override fun createFolders(path: VirtualPath): VirtualFolder {
        if (path.isRoot) return root

        var current = root
        path.components.forEach { component ->
            current = current.getFolder(component) ?: current.createFolder(component)
        }

        return current
    }

    override fun createFile(path: VirtualPath, content: ByteArray): VirtualFile {
        require(!path.isRoot) { "Cannot create file at root path" }

        val parent = path.parent!!
        val parentFolder = createFolders(parent)

        return parentFolder.createFile(path.name, content)
    }

    override fun delete(path: VirtualPath): Boolean {
        if (path.isRoot) return false

        val parent = path.parent!!
        val folder = getFolder(parent) ?: return false

        return folder.delete(path.name)
    }

    /**
     * The target's parent folders are created before the source is looked up, so they remain even
     * when false is returned.
     */
    override fun move(from: VirtualPath, to: VirtualPath): Boolean {
        require(!from.isRoot && !to.isRoot) { "Cannot move root path" }

        val sourceParent = getFolder(from.parent!!) ?: return false
        val targetParent = createFolders(to.parent!!)

        val name = to.name

        val sourceFile = sourceParent.getFile(from.name)
        if (sourceFile != null) {
            // The file is removed from its source before it is written, and an existing target
            // file is overwritten rather than added a second time.
            sourceParent.delete(from.name)
            if (targetParent.getFile(name) != null) targetParent.writeFile(name, sourceFile.content)
            else targetParent.createFile(name, sourceFile.content)
            return true
        }

        val sourceFolder = sourceParent.getFolder(from.name)
        if (sourceFolder != null) {
            // The folder is detached from its parent first, then its contents are recreated under
            // a new folder named after the target.
            sourceParent.delete(from.name)
            val targetFolder = targetParent.createFolder(name)
            moveFolderContents(sourceFolder, targetFolder)
            return true
        }

        return false
    }

    override fun copy(from: VirtualPath, to: VirtualPath): Boolean {
        require(!from.isRoot && !to.isRoot) { "Cannot move root path" }

        val sourceParent = getFolder(from.parent!!) ?: return false
        val targetParent = createFolders(to.parent!!)

        val name = to.name

        val sourceFile = sourceParent.getFile(from.name)
        if (sourceFile != null) {
            if (targetParent.getFile(name) != null) targetParent.writeFile(name, sourceFile.content)
            else targetParent.createFile(name, sourceFile.content)
            return true
        }

        val sourceFolder = sourceParent.getFolder(from.name)
        if (sourceFolder != null) {
            // Copy into a detached folder first so a target inside the source is not copied again.
            val snapshot = InMemoryFolder(sourceFolder.path)
            moveFolderContents(sourceFolder, snapshot)
            val targetFolder = targetParent.createFolder(name)
            moveFolderContents(snapshot, targetFolder)
            return true
        }

        return false
    }

    /**
     * Copies entries recursively rather than moving them: each file is recreated by name with the
     * same content, and each subfolder is recreated and filled, so source is left as it was.
     */
    private fun moveFolderContents(source: VirtualFolder, target: VirtualFolder) {
        source.entries.forEach { entry ->
            when (entry) {
                is VirtualFile -> target.createFile(entry.path.name, entry.content)
                is VirtualFolder -> {
                    val newFolder = target.createFolder(entry.path.name)
                    moveFolderContents(entry, newFolder)
                }
            }
        }
    }

}
