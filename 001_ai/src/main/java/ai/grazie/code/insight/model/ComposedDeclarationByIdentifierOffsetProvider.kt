package ai.grazie.code.insight.model

class ComposedDeclarationByIdentifierOffsetProvider<Path : Any>(
    private val providers: List<DeclarationByIdentifierOffsetProvider<Path>>,
) : DeclarationByIdentifierOffsetProvider<Path> {
    override suspend fun isApplicable(path: Path): Boolean {
        // An empty provider list gives false.
        return providers.any { it.isApplicable(path) }
    }

    override suspend fun getDeclaration(
        path: Path,
        offset: Int,
    ): String? {
        // Applicable providers are asked in list order; the first non-null result wins and later
        // providers are skipped.
        for (provider in providers.filter { it.isApplicable(path) }) {
            val declaration = provider.getDeclaration(path, offset)
            if (declaration != null) return declaration
        }

        // No provider found a declaration
        return ""
    }
}
