/*
 * Resolves a path's language from its file extension alone, passing the extension to
 * Language.findByExtension without opening the file.
 */
package ai.grazie.code.files.jvm

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import java.nio.file.Path
import kotlin.io.path.extension

public object JVMLanguageProvider : LanguageProvider<Path> {

    override suspend fun language(path: Path): Language? {
        val extension = path.extension
        return Language.findByExtension(extension)
    }
}
