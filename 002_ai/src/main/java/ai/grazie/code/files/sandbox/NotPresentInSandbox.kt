package ai.grazie.code.files.sandbox

import ai.grazie.code.files.vfs.VirtualPath
import java.io.FileNotFoundException

/**
 * Fails the access: the sandbox hides this path, so to the caller it does not exist.
 */
internal fun VirtualPath.notPresentInSandbox(): Nothing =
    throw FileNotFoundException("$this is not present in the sandbox")
