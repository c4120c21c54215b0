/*
 * Builds three language-specific context strategies directly from their factory functions over a
 * temporary workspace and checks the files they return for an origin file. Each strategy gets the
 * JVM language, document and workspace providers, the read-only file system, search providers that
 * scan the root, a preScoreLimit of 10, a soft timeout and a default configuration.
 * contexts(origin, caret) yields a flow, which is collected into a list. Each test adds one file
 * that must be left out: a Python file in the Kotlin package, an unimported Python module, and an
 * HCL file in another directory.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.hcl.completion.HclDirectoryVariablesAndLocalsStrategyConfiguration
import ai.grazie.code.features.hcl.completion.legacyHclDirectoryVariablesAndLocalsStrategy
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.features.kotlin.completion.context.strategy.KotlinPackageDistanceStrategyConfiguration
import ai.grazie.code.features.kotlin.completion.context.strategy.legacyKotlinPackageDistanceStrategy
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.completion.context.strategy.PythonImportedModulesAndPackagesStrategyConfiguration
import ai.grazie.code.features.python.completion.context.strategy.legacyPythonImportedModulesAndPackagesStrategy
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.search.scan.ScanFileSearchProvider
import ai.grazie.code.files.model.search.scan.ScanTextSearchProvider
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds

class LanguageContextStrategiesTest {
    @TempDir
    lateinit var root: Path

    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    /**
     * All three strategies read files through this one read-only provider.
     */
    private val fs = JVMFileSystemProvider.ReadOnly

    @Test
    fun `Kotlin package distance gives the other Kotlin files of the package, not the file itself`() = runBlocking {
        val origin = file("src/app/A.kt", "package app\n\nfun a() = b()\n")
        file("src/app/B.kt", "package app\n\nfun b() = 1\n")
        // notes.py sits in the same package folder but is not Kotlin, so it must not be returned.
        file("src/app/notes.py", "x = 1\n")
        val workspace = JVMWorkspaceProvider(setOf(root))
        val strategy = legacyKotlinPackageDistanceStrategy(
            JVMLanguageProvider, fs, JVMDocumentProvider, ScanTextSearchProvider.Plain(fs, workspace), workspace,
            ScanFileSearchProvider(fs, listOf(root)), RegexKotlinPackageProvider(JVMDocumentProvider),
            preScoreLimit = 10, softTimeout = 5.seconds, configuration = KotlinPackageDistanceStrategyConfiguration(),
        )
        // The caret 10 is an offset into A.kt. A.kt itself is excluded, leaving B.kt as the only
        // context.
        val contexts = strategy.contexts(origin, 10).toList()
        assertEquals(listOf("B.kt"), contexts.map { it.path.fileName.toString() })
        // origin records which strategy produced the context.
        assertEquals("PackageDistance", contexts.single().origin)
    }

    @Test
    fun `Python imported modules give the imported file`() = runBlocking {
        val origin = file("app.py", "import util\n\nprint(util.add(1, 2))\n")
        file("util.py", "def add(a, b):\n    return a + b\n")
        // other.py is never imported, so it must not appear.
        file("other.py", "def sub(a, b):\n    return a - b\n")
        val workspace = JVMWorkspaceProvider(setOf(root))
        // A parser is registered for Python only. The imports provider reads syntax nodes that
        // this provider builds and caches.
        val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Python to { PythonParser() }))
        val strategy = legacyPythonImportedModulesAndPackagesStrategy(
            JVMLanguageProvider, fs, JVMDocumentProvider, workspace, ScanFileSearchProvider(fs, listOf(root)),
            PsiPythonImportsProvider(JVMDocumentProvider, JVMLanguageProvider, nodes),
            preScoreLimit = 10, softTimeout = 5.seconds, configuration = PythonImportedModulesAndPackagesStrategyConfiguration(),
        )
        val contexts = strategy.contexts(origin, 5).toList()
        assertEquals(listOf("util.py"), contexts.map { it.path.fileName.toString() })
        // The imported module is returned whole, with its trailing newline.
        assertEquals("def add(a, b):\n    return a + b\n", contexts.single().content)
    }

    @Test
    fun `HCL gives the variable and locals blocks of the other files in the directory`() = runBlocking {
        val origin = file("infra/main.tf", "resource \"x\" \"y\" {\n  name = var.name\n}\n")
        // variables.tf contains a variable block and a resource block. vars.tf lies in other/,
        // outside main.tf's directory.
        file("infra/variables.tf", "variable \"name\" {\n  default = \"a\"\n}\n\nresource \"z\" \"w\" {\n}\n")
        file("other/vars.tf", "variable \"far\" {\n}\n")
        val workspace = JVMWorkspaceProvider(setOf(root))
        val strategy = legacyHclDirectoryVariablesAndLocalsStrategy(
            JVMLanguageProvider, fs, workspace, JVMDocumentProvider, ScanTextSearchProvider.Plain(fs, workspace),
            preScoreLimit = 10, softTimeout = 5.seconds, configuration = HclDirectoryVariablesAndLocalsStrategyConfiguration(),
        )
        val contexts = strategy.contexts(origin, 5).toList()
        assertEquals(listOf("variables.tf"), contexts.map { it.path.fileName.toString() })
        // Only the variable block is kept, including its trailing newline; the resource block that
        // follows it in the same file is dropped.
        assertEquals("variable \"name\" {\n  default = \"a\"\n}\n", contexts.single().content)
    }
}
