/*
 * Signals a path outside the mapped file system; metadata and parent catch it and return null.
 */
package ai.grazie.code.files.vfs.mapped

public class OutOfMappedFileSystemException(path: String): IllegalArgumentException("Path $path is outside of mapped file system")
