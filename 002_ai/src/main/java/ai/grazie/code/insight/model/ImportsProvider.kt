/*
 * Interface that streams a file's imports as a Flow of ImportedQualifiedName values and checks per
 * path whether it applies.
 */
package ai.grazie.code.insight.model

import kotlinx.coroutines.flow.Flow

public interface ImportsProvider<Path> {
    /**
     * Collects imports for [file]
     */
    public suspend fun collectImports(file: Path): Flow<ImportedQualifiedName>

    public suspend fun isApplicable(path: Path): Boolean
}
