package ai.grazie.code.files.vfs.provider

import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.vfs.VirtualPath

/**
 * LanguageProvider that detects language by file extension using [Language].
 */
public object VfsLanguageProvider : LanguageProvider<VirtualPath> {
    /**
     * Detection uses only the extension; a path without a recognised one gives null.
     */
    override suspend fun language(path: VirtualPath): Language? = Language.findByExtension(path.extension)
}
