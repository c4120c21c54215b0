package ai.grazie.code.indexing.model

/**
 * Maps index scopes to their corresponding indexed item types.
 */
fun IndexScope.getIndexTypes(): Set<IndexItemType> = when (this) {
    // The when has no else branch, so a new scope must be mapped here to compile.
    IndexScope.FILENAMES -> setOf(IndexItemType.FILES)
    IndexScope.SYMBOL_NAMES -> setOf(IndexItemType.CLASSES, IndexItemType.METHODS, IndexItemType.PROPERTIES)
    // Injected RAPTOR indexes raw chunks, unlike the classic and double-pass variants, which index
    // summaries.
    IndexScope.CODE_BLOCKS, IndexScope.RAPTOR_INJECTED -> setOf(IndexItemType.CHUNKS)
    IndexScope.RAPTOR_CLASSIC, IndexScope.RAPTOR_DOUBLE_PASS -> setOf(IndexItemType.SUMMARY)
    // All three commit scopes index only commit messages; diff files and code blocks add no
    // separate item type here.
    IndexScope.COMMIT_MESSAGES,
    IndexScope.COMMIT_MESSAGES_WITH_DIFF_FILES,
    IndexScope.COMMIT_MESSAGES_WITH_DIFF_AND_CODE_BLOCKS -> setOf(IndexItemType.COMMIT_MESSAGE)
}

/**
 * Returns `true` if this scope belongs to the commit-message family — i.e. any
 * of [IndexScope.COMMIT_MESSAGES], [IndexScope.COMMIT_MESSAGES_WITH_DIFF_FILES],
 * [IndexScope.COMMIT_MESSAGES_WITH_DIFF_AND_CODE_BLOCKS].
 */
fun IndexScope.isCommitBasedFamily(): Boolean = this in setOf(
    IndexScope.COMMIT_MESSAGES,
    IndexScope.COMMIT_MESSAGES_WITH_DIFF_FILES,
    IndexScope.COMMIT_MESSAGES_WITH_DIFF_AND_CODE_BLOCKS,
)
