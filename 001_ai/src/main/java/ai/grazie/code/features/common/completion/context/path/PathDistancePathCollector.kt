package ai.grazie.code.features.common.completion.context.path

import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.WorkspaceProvider
import ai.grazie.code.files.model.traverseAllProjectFilesFrom
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.take

/**
 * Workspace files of [allowedLanguages] nearest to the origin first: its own directory, then the
 * directories next to it, widening outwards. The origin itself is left out, and so are files
 * over the configured size.
 */
class PathDistancePathCollector<Path>(
    private val allowedLanguages: LanguageSet,
    private val languageProvider: LanguageProvider<Path>,
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val workspaceProvider: WorkspaceProvider<Path>,
    private val configuration: PathCollector.Configuration = PathCollector.Configuration(),
) : PathCollector<Path> {
    override suspend fun FlowCollector<ContextPath<Path>>.emitPaths(origin: Path, offset: Int) {
        // An origin without a parent directory gives no paths.
        val directory = fs.parent(origin) ?: return
        // Files of unknown language are dropped. The size is only read for files that pass the
        // first filter, and take counts only files that pass both.
        traverseAllProjectFilesFrom(listOf(directory), fs, workspaceProvider)
            .filter { it != origin && (languageProvider.language(it)?.let { lang -> lang in allowedLanguages } ?: false) }
            .filter { fs.size(it) < configuration.fileSizeLimit }
            .take(configuration.limit)
            .collect { emit(ContextPath(it, "PathDistance")) }
    }
}
