/*
 * Gathers completion context for HCL files from the origin file's own directory. It runs two
 * non-recursive plain text searches there, for "locals" and "variable", then merges and
 * deduplicates the results. It drops the origin itself and any file whose language is outside the
 * HCL completion set, and emits the rest as "Directory" context paths.
 */
package ai.grazie.code.features.hcl.completion

import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.features.common.completion.context.path.PathCollector
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.search.TextSearchProvider
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge

class HclDirectoryVariablesAndLocalsPaths<Path:Any>(
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val textSearchProviderPlain: TextSearchProvider.Plain<Path>,
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(
        origin: Path,
        offset: Int
    ) {
        // An origin with no parent directory yields no paths at all.
        val fsParent = fs.parent(origin) ?: return

        // With recursive set to false, files in subdirectories are never searched.
        val locals = textSearchProviderPlain.searchIn(
            fsParent,
            "locals",
            recursive = false
        )

        // A file containing both words appears in both flows, so deduplication happens after the
        // merge.
        val variable = textSearchProviderPlain.searchIn(
            fsParent,
            "variable",
            recursive = false
        )

        // HCL files next to the origin that mention locals or variables, excluding the origin itself
        emitAll(
            with(TextSearchProvider) { merge(locals, variable).distinctPaths() }
                .filter { it != origin }
                .filter { LanguageSet.Completion.Jet.HCL.contains(languageProvider.language(it)) }
                .map { ContextPath(it, "Directory") }
        )
    }
}
