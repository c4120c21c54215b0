/*
 * Checks that the Go and Rust reference providers collect called names from a source file. They
 * use a syntax-node provider that parses each language with its own parser. Each test writes a
 * small file into the JUnit temporary directory and compares the reference texts in the order the
 * provider emits them.
 */
package ai.jetbrains.code.features.repomap.cli.references

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.insight.psi.fleet.asParser
import fleet.com.goide.GoPsiParser
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.ixbetec.lang.RustPsiParser
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class GoRustReferenceProvidersTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Each map entry is a lambda that builds a parser for its language.
     */
    private val syntaxNodeProvider = CachedSyntaxNodeProvider(
        JVMLanguageProvider, JVMDocumentProvider,
        mapOf(
            Language.Go to { GoPsiParser().asParser() },
            Language.Rust to { RustPsiParser().asParser() },
        ),
    )

    @Test
    fun `go references are the functions and methods called`() = runBlocking {
        val file = dir.resolve("main.go")
        file.writeText(
            """
            |package main
            |
            |import "fmt"
            |
            |func main() {
            |    s := build(2)
            |    fmt.Println(s.Name())
            |}
            |""".trimMargin()
        )
        val references = GoReferenceProviderForRepoMap(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectReferences(file)
        // Only the called name is kept, without the fmt qualifier or the s receiver, and an outer
        // call comes before the calls nested in its arguments.
        assertEquals(listOf("build", "Println", "Name"), references.toList().map { it.text.toString() })
    }

    @Test
    fun `rust references are the functions, paths and methods called`() = runBlocking {
        val file = dir.resolve("main.rs")
        file.writeText(
            """
            |use std::fs;
            |
            |fn main() {
            |    let text = fs::read_to_string(path("a"));
            |    let n = text.unwrap().len();
            |}
            |""".trimMargin()
        )
        val references = RustReferenceProviderForRepoMap(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectReferences(file)
        // Outer calls again come first, and len is outer to unwrap in the method chain. The fs
        // qualifier and the use line yield no reference of their own.
        assertEquals(listOf("read_to_string", "path", "len", "unwrap"), references.toList().map { it.text.toString() })
    }
}
