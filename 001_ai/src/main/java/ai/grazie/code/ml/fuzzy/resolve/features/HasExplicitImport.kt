/*
 * Reports whether any imported item has exactly the given name, either as its own name or as its
 * alias; no imports gives false.
 */
package ai.grazie.code.ml.fuzzy.resolve.features

import ai.grazie.code.ml.fuzzy.resolve.utils.ImportInfo

object HasExplicitImport {
    fun extract(
        name: String,
        imports: List<ImportInfo>
    ): Boolean {
        return imports.any { importInfo ->
            importInfo.items.any { item ->
                item.name == name || item.alias == name
            }
        }
    }
}
