package ai.grazie.code.features.javascript.completion.context.providers

/**
 * Represents an imported symbol.
 *
 * @param name The name that is exported from the module.
 * @param alias An alias of the exported name.
 */
internal data class ImportedSymbol(val name: String, val alias: String? = null)
