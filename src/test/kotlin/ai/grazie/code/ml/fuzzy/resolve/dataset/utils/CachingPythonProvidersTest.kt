/*
 * Checks the Python providers on one small class: the symbol collector's output and local
 * resolution of a parameter.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset.utils

import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolDefinition
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class CachingPythonProvidersTest {
    @TempDir
    lateinit var dir: Path

    private val code = """
        |class Counter:
        |    def __init__(self):
        |        self.count = 0
        |
        |    def bump(self, step):
        |        self.count += step
        |""".trimMargin()

    @Test
    fun `symbol collector finds the class and its methods`() = runBlocking {
        val file = dir.resolve("counter.py").also { it.writeText(code) }
        // Counter starts at offset 6, right after "class "; the methods are found by their first
        // occurrence in the text.
        assertEquals(
            listOf(SymbolDefinition("Counter", 6), SymbolDefinition("__init__", code.indexOf("__init__")), SymbolDefinition("bump", code.indexOf("bump"))),
            CachingPythonSymbolCollector(emptyMap()).collectSymbols(file),
        )
    }

    @Test
    fun `local resolve finds the parameter a method reads`() = runBlocking {
        val file = dir.resolve("counter.py").also { it.writeText(code) }
        val provider = CachingPythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, emptyMap())
        // Resolving the last "step", in the method body, returns the first "step", which is the
        // parameter of bump; the offset is passed as a Long.
        assertEquals(listOf(SourcePosition(file, code.indexOf("step"))), provider.resolve(file, code.lastIndexOf("step").toLong()))
    }
}
