package ai.grazie.code.files.model.search.content

import ai.solromex.rag.base.files.DocumentProvider

/**
 * Represents a match in the contents of a file.
 * @param file The file where the match was found.
 * @param matches List of matches identified by ranges in the content of the file.
 */
public data class ContentMatch<TPath>(
    val file: TPath,
    val matches: List<DocumentProvider.DocumentRange>
)
