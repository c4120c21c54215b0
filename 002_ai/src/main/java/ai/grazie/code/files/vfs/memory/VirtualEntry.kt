/*
 * Common type of files and folders, each identified by its path.
 */
package ai.grazie.code.files.vfs.memory

import ai.grazie.code.files.vfs.VirtualPath

sealed interface VirtualEntry {
    val path: VirtualPath
}
