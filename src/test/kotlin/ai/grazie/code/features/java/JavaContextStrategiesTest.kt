/*
 * Builds a small Java source tree in a temporary directory and runs the imported-declarations
 * completion strategy on one file of it. The tree is laid out so that only one file matches the
 * single import. Alongside it sit a class with the same simple name in another package, another
 * class in the imported package, and a class in the file's own package. Parsing goes through a
 * cached node provider that is given a factory for the Java parser.
 */
package ai.grazie.code.features.java

import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.java.cli.completion.context.legacyJavaImportedDeclarationsStrategy
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.utils.cache.Caching
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

class JavaContextStrategiesTest {
    @TempDir
    lateinit var root: Path

    /**
     * Parent directories are created first, since each file sits in its own package folder.
     */
    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    @Test
    fun `Java imported declarations give the declarations of the imported class only`() = runBlocking {
        // The trailing comment on the import line must not stop util.Helper from being read.
        val origin = file(
            "src/main/java/app/Main.java",
            "package app;\n\nimport util.Helper; // helper\n\npublic class Main {\n    int run() { return new Helper().add(1, 2); }\n}\n",
        )
        file("src/main/java/util/Helper.java", "package util;\n\npublic class Helper {\n    public int add(int a, int b) { return a + b; }\n}\n")
        // This class has the same simple name Helper in a different package, so it must not be
        // returned.
        file("src/main/java/other/util/Helper.java", "package other.util;\n\npublic class Helper {\n}\n")
        file("src/main/java/util/Other.java", "package util;\n\npublic class Other {\n}\n")
        file("src/main/java/app/Sibling.java", "package app;\n\nclass Sibling {\n}\n")
        val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Java to { JavaParser() }))
        val strategy = legacyJavaImportedDeclarationsStrategy(
            root, nodes, searchEverywhereLimit = 50, searchEverywhereTimeout = 5.seconds,
            packageCache = Caching.suspendable(500, 60_000), softTimeout = 5.seconds,
        )
        // Offset 10 falls inside "package app;" (13 characters), before the import, so the result
        // does not depend on the caret being near the import.
        val contexts = strategy.contexts(origin, 10).toList()
        // Exactly one context comes back: util's Helper.java, and not the other Helper, Other or
        // Sibling.
        assertEquals(listOf("Helper.java"), contexts.map { it.path.fileName.toString() })
        // The context carries the imported class's member declarations, so the add method must be
        // present.
        assertTrue("add" in contexts.single().content, contexts.single().content)
    }
}
