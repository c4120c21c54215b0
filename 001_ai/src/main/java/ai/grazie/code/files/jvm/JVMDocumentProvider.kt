package ai.grazie.code.files.jvm

import ai.solromex.rag.base.files.DocumentProvider
import java.nio.file.Path
import kotlin.io.path.isRegularFile
import kotlin.io.path.readText

/**
 * Documents of the local file system: a document is the path of a regular file, read as UTF-8.
 */
object JVMDocumentProvider : DocumentProvider<Path, Path> {
    /**
     * Directories, missing paths and other non-regular files give null, so no text is read for
     * them.
     */
    override suspend fun document(path: Path): Path? = path.takeIf { it.isRegularFile() }

    /**
     * Kotlin's readText without a charset argument decodes as UTF-8.
     */
    override suspend fun text(document: Path): CharSequence = document.readText()
}
