package ai.grazie.code.features.java.completion.context.providers

/**
 * Supplies a Java file's declaration signatures as plain text; the options decide which kinds of
 * declarations are kept and whether private ones or comments appear.
 */
interface JavaDeclarationsProvider<Path> {
    /**
     * Collects declarations inside the given [file].
     *
     * @return Declarations as raw text
     */
    suspend fun collectDeclarations(file: Path, options: DeclarationOptions = DeclarationOptions()): String?

    /**
     * Configures the collection of declaration statements.
     */
    data class DeclarationOptions(
        val imports: Boolean = false,
        val classesAndObjects: Boolean = true,
        val functionAndConstructors: Boolean = true,
        val properties: Boolean = true,
        val comments: Boolean = false,
        val private: Boolean = false,
    )
}
