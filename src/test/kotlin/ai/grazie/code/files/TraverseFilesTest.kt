/*
 * Builds a temporary tree with a .gitignore, walks it with traverseAllFilesUnder through the
 * top-level dot-ignore filter, and groups the files found by the language JVMLanguageProvider
 * gives each one.
 */
package ai.grazie.code.files

import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.files.model.traverseAllFilesUnder
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.invariantSeparatorsPathString
import kotlin.io.path.writeText
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking

class TraverseFilesTest {
    /**
     * This creates any missing parent folders before writing, so nested paths can be given
     * directly.
     */
    private fun Path.file(relative: String, text: String = "x") =
        resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    @Test
    fun `walking a folder lists its files by language and skips what gitignore names`() = runBlocking {
        val root = Files.createTempDirectory("walk")
        // build/ drops the folder, *.log drops the log files, and !keep.log brings keep.log back.
        root.file(".gitignore", "build/\n*.log\n!keep.log\n")
        // In the expected result, build/Gen.kt, debug.log and .git/config are all absent.
        listOf("src/Main.kt", "src/App.java", "tools/run.py", "README.md", "build/Gen.kt", "debug.log", "keep.log", ".git/config")
            .forEach { root.file(it) }
        val roots = setOf(root)
        val fs = JVMFileSystemProvider.ReadOnly

        val files = traverseAllFilesUnder(roots, fs, createTopLevelDotIgnoreFilter(roots, fs).toTraversalFilter()).toList()
        // The paths are made relative with "/" separators so the expected strings hold on any OS.
        val byLanguage = files.groupBy({ JVMLanguageProvider.language(it) }, { root.relativize(it).invariantSeparatorsPathString })

        // The explicit type makes both sides compare as the same nullable-keyed map. Each list is
        // sorted because the walk order is not part of the check.
        assertEquals<Map<Language?, List<String>>>(
            mapOf(
                Language.Kotlin to listOf("src/Main.kt"),
                Language.Java to listOf("src/App.java"),
                Language.Python to listOf("tools/run.py"),
                Language.Markdown to listOf("README.md"),
                Language.Unknown to listOf(".gitignore", "keep.log"),
            ),
            byLanguage.mapValues { it.value.sorted() },
        )
    }
}
