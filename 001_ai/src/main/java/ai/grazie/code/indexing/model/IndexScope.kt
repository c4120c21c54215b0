package ai.grazie.code.indexing.model

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * What an index of a repository is built over.
 */
@SafeJsExport
@Serializable
enum class IndexScope {
    /**
     * Constants are serialized by name, so renaming one changes the values that are stored or
     * exchanged.
     */
    FILENAMES,
    SYMBOL_NAMES,
    CODE_BLOCKS,
    RAPTOR_INJECTED,
    RAPTOR_CLASSIC,
    RAPTOR_DOUBLE_PASS,
    COMMIT_MESSAGES,
    COMMIT_MESSAGES_WITH_DIFF_FILES,
    COMMIT_MESSAGES_WITH_DIFF_AND_CODE_BLOCKS,
}

/**
 * The kind of an item stored in an index.
 */
@SafeJsExport
@Serializable
enum class IndexItemType {
    /**
     * Serialized by name, the same as IndexScope.
     */
    FILES, CLASSES, METHODS, PROPERTIES, CHUNKS, SUMMARY, COMMIT_MESSAGE,
}
