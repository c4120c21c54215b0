/*
 * Exercises the Java parsing providers on one Counter class, written to a temporary file in each
 * test. The source mixes a field, a constructor, doc comments, a nested if and for, a private
 * method, an anonymous Runnable and a lambda with a block body. Each provider therefore meets the
 * shapes it must either pick out or skip. All file-based providers share one cached node provider.
 * The parse and splitter tests call the parser directly on the string instead.
 */
package ai.grazie.code.features.java

import ai.grazie.code.features.java.cli.completion.splitting.JavaBlockBeginningSplitter
import ai.grazie.code.features.java.codeblock.PsiJavaCodeBlockProvider
import ai.grazie.code.features.java.completion.context.providers.JavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaDeclarationsProvider
import ai.grazie.code.features.java.completion.context.providers.PsiJavaImportsProvider
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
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

class JavaSourceInsightTest {
    /**
     * Later tests find offsets with indexOf on this text, so if it is edited, the first occurrence
     * of each searched snippet still has to be the intended one.
     */
    private val source = """
        package demo.app;

        import java.util.List;
        import java.util.function.*;
        import static java.lang.Math.max;

        /** A counter. */
        public class Counter {
            private int count;

            public Counter(int start) { this.count = start; }

            /** Adds n. */
            public int add(int n) {
                if (n > 0) {
                    for (int i = 0; i < n; i++) { count++; }
                }
                return count;
            }

            private void reset() { count = 0; }

            public List<Integer> evens(List<Integer> items) {
                Runnable r = new Runnable() { public void run() { reset(); } };
                return items.stream().filter(x -> { return x % 2 == 0; }).toList();
            }
        }
    """.trimIndent()

    @TempDir
    lateinit var dir: Path

    /**
     * The source is rewritten on each call. TempDir gives each test its own directory.
     */
    private fun file(): Path = dir.resolve("Counter.java").also { it.writeText(source) }

    private val nodes = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Java to { JavaParser() }))

    @Test
    fun `the parse keeps every character of the text in a leaf`() {
        val root = JavaParser().parse(source, null)
        // Joining the leaf texts in tree order must rebuild the source exactly. Whitespace and
        // comments are therefore leaves too, and no character is dropped or repeated.
        assertEquals(source, root.descendants().filter { it.children().none() }.joinToString("") { it.text })
    }

    @Test
    fun `code blocks are the classes and methods, anonymous classes aside`() = runBlocking {
        val blocks = PsiJavaCodeBlockProvider(JVMDocumentProvider, nodes)
            .collectCodeBlockSequence(file(), BlockTypeOptions(setOf(CodeBlockType.CLASS, CodeBlockType.FUNCTION))).toList()

        // There are six blocks: the class, its constructor (also named Counter), add, evens, reset
        // and run. The anonymous Runnable itself is not a class block, but its run method is.
        // Sorting removes any dependence on traversal order.
        assertEquals(listOf("Counter", "Counter", "add", "evens", "reset", "run"), blocks.map { it.identifier?.text }.sortedBy { it })
        val counter = blocks.first { it.type == CodeBlockType.CLASS }
        // The declaration stops before the body's brace and leaves out the doc comment, which is
        // reported separately.
        assertEquals("public class Counter", counter.declaration.text)
        assertEquals("/** A counter. */", counter.documentation?.text)
        val add = blocks.single { it.identifier?.text == "add" }
        assertEquals("public int add(int n)", add.declaration.text)
        assertEquals("/** Adds n. */", add.documentation?.text)
        // The body text includes its braces.
        assertEquals("{ count = 0; }", blocks.single { it.identifier?.text == "reset" }.body?.text)
    }

    @Test
    fun `imports give qualifier and name, for on-demand and static imports too`() = runBlocking {
        val imports = PsiJavaImportsProvider(JVMDocumentProvider, JVMLanguageProvider, nodes).collectImports(file()).toList()

        // source is the qualifier split on dots. A single-type import puts its last segment in
        // name. A wildcard keeps the whole package as source with * as name. A static import keeps
        // the class in source and puts the member in name.
        assertEquals(listOf(listOf("java", "util"), listOf("java", "util", "function"), listOf("java", "lang", "Math")), imports.map { it.source })
        assertEquals(listOf("List", "*", "max"), imports.map { it.name })
        // content is the whole import statement, including static and the semicolon.
        assertEquals("import static java.lang.Math.max;", imports[2].content)
    }

    @Test
    fun `declarations are signatures without bodies, private members and doc comments`() = runBlocking {
        val text = PsiJavaDeclarationsProvider(JVMDocumentProvider, nodes)
            .collectDeclarations(file(), JavaDeclarationsProvider.DeclarationOptions())!!

        assertTrue("public int add(int n)" in text)
        assertTrue("public Counter(int start)" in text)
        // Bodies are dropped, so count++ never appears. The private method, the private field and
        // the class doc comment are left out entirely.
        assertFalse("count++" in text)
        assertFalse("reset" in text)
        assertFalse("private int count" in text)
        assertFalse("A counter" in text)
    }

    @Test
    fun `a name resolves to the field of the enclosing class`() = runBlocking {
        // The offset points at count in "return count". "return ".length is 7, which skips the
        // keyword and its space.
        val use = source.indexOf("return count") + "return ".length
        val resolved = JavaLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, nodes).resolve(file(), use.toLong())
        // The expected offset is the first "count;" in the text, which is the field declaration.
        assertEquals(listOf(source.indexOf("count;")), resolved.map { it.offset })
    }

    @Test
    fun `block-beginning cuts start at the first statement of each class, method, branch, loop, anonymous class and lambda body`() {
        val root = JavaParser().parse(source, null)
        // A fixed seed keeps the splitter's random choices repeatable from run to run.
        val splitter = JavaBlockBeginningSplitter(source, Random(0), false)
        // Every node is offered to the splitter, and the cuts from all nodes are collected.
        val cuts = root.descendants().flatMap { splitter.processNode(it) }.toList()

        // Each cut becomes the trimmed first line from its start. A cut in the middle of a line,
        // such as after an opening brace, therefore shows the rest of that line.
        val starts = cuts.map { source.substring(it.start).lineSequence().first().trim() }.toSet()
        assertTrue(
            starts.containsAll(
                listOf("private int count;", "this.count = start; }", "if (n > 0) {", "count++; }", "count = 0; }", "public void run() { reset(); } };", "return x % 2 == 0; }).toList();")
            ),
            starts.toString(),
        )
        // Every cut is non-empty and ends within the text.
        assertTrue(cuts.all { it.start < it.endExclusive && it.endExclusive <= source.length })
    }
}
