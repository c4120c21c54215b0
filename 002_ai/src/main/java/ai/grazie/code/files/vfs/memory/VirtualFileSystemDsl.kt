package ai.grazie.code.files.vfs.memory

import ai.grazie.code.files.vfs.VirtualPath

//region File System DSL

/** Marks DSL scope to avoid accidental nesting of different DSL levels. */
@DslMarker
public annotation class VirtualFileSystemDsl

/**
 * Configure the root folder of an existing VFS via DSL and return that VFS.
 */
public fun vfs(fs: VirtualFileSystem, init: FolderContext.() -> Unit): VirtualFileSystem {
    // The root folder is expected to always resolve, so a null here throws rather than configuring
    // nothing.
    val root = fs.getFolder(VirtualPath.ROOT)!!
    // The DSL mutates the given file system in place and returns the same instance, not a copy.
    with(FolderContext(root), init)
    return fs
}

/** Create a new VFS instance and configure its root folder via DSL. */
public fun vfs(init: FolderContext.() -> Unit): VirtualFileSystem = vfs(VirtualFileSystem.inMemory(), init)

/** Configure a folder with a DSL. */
public fun VirtualFolder.configure(init: FolderContext.() -> Unit) {
    // Runs the DSL against this existing folder, so created entries land directly under it.
    with(FolderContext(this), init)
}
