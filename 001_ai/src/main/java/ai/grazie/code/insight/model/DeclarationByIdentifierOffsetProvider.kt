package ai.grazie.code.insight.model

/**
 * Gives the declarations of the entity whose identifier is at an offset of a file.
 */
interface DeclarationByIdentifierOffsetProvider<Path> {
    /**
     * Answers for each path separately, apart from the null or empty result of getDeclaration.
     */
    suspend fun isApplicable(path: Path): Boolean

    /**
     * The declaration text for the identifier at [offset] in [path], or null/empty when there is none.
     */
    suspend fun getDeclaration(path: Path, offset: Int): String?
}
