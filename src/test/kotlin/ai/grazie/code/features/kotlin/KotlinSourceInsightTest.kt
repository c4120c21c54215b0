/*
 * Checks the Kotlin source insight features against one fixed sample class and object: the parser,
 * code blocks, imports, declarations, local resolve, symbols and block-beginning cuts. The
 * provider-based checks call file() to write the sample into a temporary file, then read it
 * through the shared CachedSyntaxNodeProvider, which parses with KotlinParser. The parser and
 * splitter checks parse the string directly. Expected offsets and cut starts are found with
 * indexOf on the sample, so they follow any edit to it.
 */
package ai.grazie.code.features.kotlin

import ai.grazie.code.features.kotlin.cli.completion.splitting.KotlinBlockBeginningSplitter
import ai.grazie.code.features.kotlin.codeblock.PsiKotlinCodeBlockProvider
import ai.grazie.code.features.kotlin.completion.context.providers.KotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinDeclarationsProvider
import ai.grazie.code.features.kotlin.completion.context.providers.PsiKotlinImportsProvider
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.random.Random
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class KotlinSourceInsightTest {
    /**
     * The sample holds a doc comment, an init block, a secondary constructor, an expression body,
     * lambdas, a loop inside a branch, a local function and an object, so that each provider meets
     * every kind of declaration it must include or skip.
     */
    private val source = """
        package demo.app

        import java.util.List
        import kotlin.io.*
        import foo.Bar as Baz
        import single

        /** A counter. */
        class Counter(private val start: Int) {
            var count = start

            init {
                require(start >= 0)
            }

            constructor() : this(0)

            /** Adds [n]. */
            fun add(n: Int): Int {
                if (n > 0) {
                    for (i in 0 until n) {
                        count++
                    }
                }
                return count
            }

            private fun reset() = run { count = 0 }

            fun evens(items: List<Int>) = items.filter { it % 2 == 0 }

            fun outer() {
                fun inner() {}
            }
        }

        object Registry {
            fun names(): List<String> = listOf("a")
        }
    """.trimIndent()

    /**
     * JUnit injects a new temporary folder for each test method; it is lateinit because it is set
     * after the class is constructed.
     */
    @TempDir
    lateinit var dir: Path

    /**
     * Each call writes the sample again and returns the same path, so a test can call it more than
     * once.
     */
    private fun file(): Path = dir.resolve("Counter.kt").also { it.writeText(source) }

    /**
     * Only Kotlin is mapped to a parser factory here; the map value is called to get a fresh
     * KotlinParser.
     */
    private val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Kotlin to { KotlinParser() }))

    @Test
    fun `the parse keeps every character of the text in a leaf`() {
        val root = KotlinParser().parse(source, null)
        // Leaves are the nodes without children; joining them in tree order must rebuild the
        // sample exactly, so whitespace and comments must also end up in leaf tokens.
        assertEquals(source, root.descendants().filter { it.children().none() }.joinToString("") { it.text })
    }

    @Test
    fun `code blocks are the classes, objects, constructors and functions but not local functions`() = runBlocking {
        val blocks = PsiKotlinCodeBlockProvider(JVMDocumentProvider, nodes)
            .collectCodeBlockSequence(file(), BlockTypeOptions(setOf(CodeBlockType.CLASS, CodeBlockType.FUNCTION))).toList()

        // One block has no identifier, and sortedBy maps that null to "" so it sorts first. inner
        // is missing because it is local to outer.
        assertEquals(
            listOf(null, "Counter", "Registry", "add", "constructor", "evens", "names", "outer", "reset"),
            blocks.map { it.identifier?.text }.sortedBy { it ?: "" },
        )
        val counter = blocks.single { it.identifier?.text == "Counter" }
        assertEquals("class Counter(private val start: Int)", counter.declaration.text)
        assertEquals("/** A counter. */", counter.documentation?.text)
        val add = blocks.single { it.identifier?.text == "add" }
        assertEquals("fun add(n: Int): Int", add.declaration.text)
        assertEquals("/** Adds [n]. */", add.documentation?.text)
        // A block-bodied function's body keeps its braces, while the expression-bodied reset has a
        // body that starts at "=".
        assertTrue(add.body!!.text.startsWith("{") && add.body!!.text.endsWith("}"))
        assertEquals("= run { count = 0 }", blocks.single { it.identifier?.text == "reset" }.body?.text)
    }

    @Test
    fun `imports give qualifier, name and alias, and single names are skipped`() = runBlocking {
        val imports = PsiKotlinImportsProvider(JVMDocumentProvider, JVMLanguageProvider, nodes).collectImports(file()).toList()

        // The bare import single has no qualifier and yields no entry, so three entries remain, in
        // file order. source holds the qualifier segments and name holds the last segment or "*".
        assertEquals(listOf(listOf("java", "util"), listOf("kotlin", "io"), listOf("foo")), imports.map { it.source })
        assertEquals(listOf("List", "*", "Bar"), imports.map { it.name })
        assertEquals("Baz", imports[2].alias)
        assertEquals("import foo.Bar as Baz", imports[2].content)
    }

    @Test
    fun `declarations are signatures without bodies, private members and doc comments`() = runBlocking {
        val text = PsiKotlinDeclarationsProvider(JVMDocumentProvider, nodes)
            .collectDeclarations(file(), KotlinDeclarationsProvider.DeclarationOptions())

        assertTrue("fun add(n: Int): Int" in text)
        assertTrue("object Registry {" in text)
        // Function bodies, private members, doc comments and the import list must all be missing
        // from the declaration text.
        assertFalse("count++" in text)
        assertFalse("reset" in text)
        assertFalse("A counter" in text)
        assertFalse("import" in text)
    }

    @Test
    fun `a name resolves to the declaration in the nearest enclosing scope, and symbols are the declarations outside bodies`() = runBlocking {
        val path = file()
        // The offset points at the first character of count in return count.
        val use = source.indexOf("return count") + "return ".length
        val resolved = KotlinLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, nodes).resolve(path, use.toLong())
        // indexOf("count = start") finds the property's name inside var count = start, so the
        // result is the offset of the name, not of the var keyword.
        assertEquals(listOf(source.indexOf("count = start")), resolved.map { it.offset })

        val symbols = KotlinSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, nodes).collectSymbols(path).map { it.name }
        assertTrue(symbols.containsAll(listOf("Counter", "count", "add", "evens", "Registry", "names")))
        // inner is declared inside outer's body, so it is not collected as a symbol.
        assertFalse("inner" in symbols)
    }

    @Test
    fun `block-beginning cuts start at the first statement of each class, function, loop, branch and lambda body`() {
        val root = KotlinParser().parse(source, null)
        // A fixed seed keeps the cuts the same on every run.
        val splitter = KotlinBlockBeginningSplitter(source, Random(0), false)
        // processNode is called on every node of the tree, and each call can return zero or more
        // cuts.
        val cuts = root.descendants().flatMap { splitter.processNode(it) }.toList()

        // Only the first line of the text after each cut start is compared, as a set, so order and
        // duplicates do not matter. For example, "count = 0 }" is the cut inside reset's run
        // lambda.
        val starts = cuts.map { source.substring(it.start).lineSequence().first() }.toSet()
        assertEquals(
            setOf("var count = start", "if (n > 0) {", "for (i in 0 until n) {", "count++", "count = 0 }", "it % 2 == 0 }", "fun inner() {}", "fun names(): List<String> = listOf(\"a\")"),
            starts,
        )
        // Every cut must be non-empty and end within the text.
        assertTrue(cuts.all { it.start < it.endExclusive && it.endExclusive <= source.length })

        // This second sample has a braced if, a braceless if, an else-if chain and an empty
        // function g.
        val branches = "fun f(a: Boolean, b: Boolean) {\n    if (a) {\n        if (b) x()\n    } else if (b) {\n        y()\n    } else {\n        z()\n    }\n}\n\nfun g() {\n}\n"
        val branchSplitter = KotlinBlockBeginningSplitter(branches, Random(0), false)
        val branchCuts = KotlinParser().parse(branches, null).descendants().flatMap { branchSplitter.processNode(it) }.toList()
        // The expected set has no line that starts at the braceless body x(), at the else-if's own
        // if, or in the empty body of g.
        assertEquals(setOf("if (a) {", "if (b) x()", "y()", "z()"), branchCuts.map { branches.substring(it.start).lineSequence().first().trim() }.toSet())
    }
}
