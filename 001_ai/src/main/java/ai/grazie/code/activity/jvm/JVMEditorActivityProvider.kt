/*
 * Serves recent-file lists from a JSON file in place of real editor history. The constructor reads
 * recentFiles.json once into a map from a path string to a list of path strings, and recentFiles
 * looks the current file up in it.
 */
package ai.grazie.code.activity.jvm

import ai.grazie.code.activity.model.EditorActivityProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.nio.file.Path
import kotlin.io.path.readText

class JVMEditorActivityProvider(mockDataDir: Path?): EditorActivityProvider<Path> {
    /**
     * Read at construction, so a missing or malformed file fails the constructor; a null directory
     * gives an empty map.
     */
    private val recentFilesData: Map<String, List<String>> = mockDataDir?.let { dir ->
        Json.parseToJsonElement(dir.resolve("recentFiles.json").readText()).jsonObject.mapValues { (_, v) ->
            v.jsonArray.map { it.jsonPrimitive.content }
        }
    } ?: mapOf()

    override suspend fun recentFiles(currentFile: Path): Flow<Path> {
        // Keys must match currentFile.toString() exactly; a miss gives an empty flow.
        return recentFilesData[currentFile.toString()]?.map { Path.of(it) }?.asFlow() ?: emptyFlow()
    }
}
