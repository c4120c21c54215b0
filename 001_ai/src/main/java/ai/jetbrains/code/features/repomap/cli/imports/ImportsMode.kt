package ai.jetbrains.code.features.repomap.cli.imports

/**
 * How import references are resolved when a repo map is built on imports: by searching the
 * workspace for the imported names, or through a symbol index.
 */
enum class ImportsMode {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes both.
     */
    Search,
    SymbolIndex,
}
