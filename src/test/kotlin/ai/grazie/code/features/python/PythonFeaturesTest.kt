/*
 * Checks the Python features against one sample module: the parser's coverage of the text, the
 * symbol collector, imports, declarations, code blocks, local resolve, repo map references, the
 * declaration at an offset and the every-reference provider. Each provider reads the sample
 * through file(), which writes greeter.py into the JUnit temporary folder, and through the shared
 * CachedSyntaxNodeProvider, which parses with PythonParser. Expected offsets come from indexOf and
 * lastIndexOf on the sample, so they must each pick the occurrence meant.
 */
package ai.grazie.code.features.python

import ai.grazie.code.features.python.codeblock.PsiPythonCodeBlockProvider
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.Declaration
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.DeclarationOptions
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider.DeclarationType
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationByIdentifierOffsetProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonDeclarationsProvider
import ai.grazie.code.features.python.completion.providers.PsiPythonImportsProvider
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlockType
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.SourcePosition
import ai.grazie.code.insight.model.SymbolDefinition
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.jetbrains.code.features.repomap.cli.references.PythonReferenceProviderForRepoMap
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class PythonFeaturesTest {
    @TempDir
    lateinit var dir: Path

    /**
     * trimMargin strips everything up to "|" on each line. ""${'"'} writes three quote marks
     * inside the raw string, which gives the docstring. The sample holds relative, aliased and
     * star imports, a trailing comment, a decorator, a default argument and a lambda bound to a
     * name.
     */
    private val code = """
        |import os.path as osp, sys
        |from ..pkg.mod import a, b as c  # two names
        |from x import *
        |
        |
        |@decorated
        |class Greeter(Base):
        |    ""${'"'}Says hello.""${'"'}
        |
        |    def __init__(self, name: str = "w"):
        |        self.name = name
        |
        |    def greet(self):
        |        return helper(self.name)
        |
        |
        |def helper(value):
        |    total = value
        |    if total:
        |        return total
        |
        |
        |square = lambda x: x * x
        |""".trimMargin()

    /**
     * Only Python is mapped to a parser factory; each call of the lambda gives a new PythonParser.
     */
    private val syntaxNodeProvider = CachedSyntaxNodeProvider(JVMLanguageProvider, JVMDocumentProvider, mapOf(Language.Python to { PythonParser() }))

    private fun file(): Path = dir.resolve("greeter.py").also { it.writeText(code) }

    @Test
    fun `parse covers the text with leaves, also past non-ASCII chars and syntax errors`() {
        // The second text mixes a non-ASCII letter, an emoji (two UTF-16 chars), a backslash line
        // continuation with CRLF endings, the syntax error def f(: and a tab indent, so the parser
        // must keep covering the text after each of them.
        for (text in listOf(code, "s = 'ü🙂' \\\r\n  + x\r\ndef f(:\n\tpass\n")) {
            val root = PythonParser().parse(text, null)
            // Leaves are the nodes with no first child.
            val leaves = root.descendants().filter { it.firstChild() == null }.toList()
            assertEquals(text, leaves.joinToString("") { it.text })
            // endOffset counts UTF-16 chars like String.length, so the emoji counts as 2.
            assertEquals(text.length.toLong(), root.endOffset)
            // Recursively, the text of each node must equal the joined text of its children.
            // ifEmpty lets a leaf compare its text with itself.
            fun check(node: SyntaxNode) {
                assertEquals(node.text.toString(), node.children().joinToString("") { it.text }.ifEmpty { node.text.toString() })
                node.children().forEach(::check)
            }
            check(root)
        }
    }

    @Test
    fun `symbol collector finds classes and functions`() = runBlocking {
        val symbols = PythonSymbolCollector(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectSymbols(file())
        // Only classes and functions are listed, in source order, with their kind as a string, so
        // square and self.name are absent. indexOf("greet(") and indexOf("helper(value") pick the
        // def lines, not the call helper(self.name).
        assertEquals(
            listOf(
                SymbolDefinition("Greeter", code.indexOf("Greeter"), "CLASS"),
                SymbolDefinition("__init__", code.indexOf("__init__"), "FUNCTION"),
                SymbolDefinition("greet", code.indexOf("greet("), "FUNCTION"),
                SymbolDefinition("helper", code.indexOf("helper(value"), "FUNCTION"),
            ),
            symbols,
        )
    }

    @Test
    fun `imports provider reads plain, relative, aliased and star imports`() = runBlocking {
        val imports = PsiPythonImportsProvider(JVMDocumentProvider, JVMLanguageProvider, syntaxNodeProvider).collectImports(file()).toList()
        // Each imported name gets its own entry, so one import with two names gives two entries.
        // Each leading dot of a relative import becomes its own "." segment, name is null for a
        // plain import, and content is the statement without its trailing comment.
        assertEquals(
            listOf(
                ImportedQualifiedName(listOf("os", "path"), null, "osp", "import os.path as osp, sys"),
                ImportedQualifiedName(listOf("sys"), null, null, "import os.path as osp, sys"),
                ImportedQualifiedName(listOf(".", ".", "pkg", "mod"), "a", null, "from ..pkg.mod import a, b as c"),
                ImportedQualifiedName(listOf(".", ".", "pkg", "mod"), "b", "c", "from ..pkg.mod import a, b as c"),
                ImportedQualifiedName(listOf("x"), "*", null, "from x import *"),
            ),
            imports,
        )
    }

    @Test
    fun `declarations provider gives signatures and constructor attributes`() = runBlocking {
        val declarations = PsiPythonDeclarationsProvider(JVMDocumentProvider, syntaxNodeProvider).collectDeclarations(file(), DeclarationOptions()).toList()
        // Declarations nest: the class holds its methods, and __init__ holds the attribute
        // assignment. A header keeps its trailing colon only when it has children, as __init__
        // does but greet and helper do not. The decorator belongs to the class header, and the
        // local total is not listed.
        assertEquals(
            listOf(
                Declaration(DeclarationType.IMPORT, "import os.path as osp, sys"),
                Declaration(DeclarationType.IMPORT, "from ..pkg.mod import a, b as c"),
                Declaration(DeclarationType.IMPORT, "from x import *"),
                Declaration(DeclarationType.CLASS, "@decorated\nclass Greeter(Base):", listOf(
                    Declaration(DeclarationType.FUNCTION, "    def __init__(self, name: str = \"w\"):", listOf(
                        Declaration(DeclarationType.VARIABLE, "        self.name = name"),
                    )),
                    Declaration(DeclarationType.FUNCTION, "    def greet(self)"),
                )),
                Declaration(DeclarationType.FUNCTION, "def helper(value)"),
                Declaration(DeclarationType.VARIABLE, "square = lambda x: x * x"),
            ),
            declarations,
        )
    }

    @Test
    fun `code blocks are classes, functions and named lambdas with their docstring`() = runBlocking {
        val blocks = PsiPythonCodeBlockProvider(JVMDocumentProvider, syntaxNodeProvider)
            .collectCodeBlockSequence(file(), BlockTypeOptions(CodeBlockType.entries.toSet())).toList()
        // All block types are asked for. Blocks come in source order, and the lambda takes its
        // identifier from the name it is assigned to.
        assertEquals(listOf("Greeter", "__init__", "greet", "helper", "square"), blocks.map { it.identifier?.text })
        assertEquals("\"\"\"Says hello.\"\"\"", blocks[0].documentation?.text)
        assertEquals("def helper(value):", blocks[3].declaration.text)
        assertEquals("lambda x:", blocks[4].declaration.text)
    }

    @Test
    fun `local resolve finds the assignment a name reads`() = runBlocking {
        val provider = PythonLocalResolveProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        val path = file()
        // lastIndexOf("total") is the read in return total, which resolves to the assignment total
        // = value.
        assertEquals(listOf(SourcePosition(path, code.indexOf("total = "))), provider.resolve(path, code.lastIndexOf("total").toLong()))
        // indexOf("value\n") is the read in total = value, which resolves to the parameter in def
        // helper(value).
        assertEquals(listOf(SourcePosition(path, code.indexOf("value)"))), provider.resolve(path, code.indexOf("value\n").toLong()))
    }

    @Test
    fun `repo map references are the names called`() = runBlocking {
        val references = PythonReferenceProviderForRepoMap(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectReferences(file())
        // Only called names count, so the decorator, the base class and attribute reads are not
        // listed.
        assertEquals(listOf("helper"), references.toList().map { it.text.toString() })
    }

    @Test
    fun `declaration at an identifier offset is the class signature with its members`() = runBlocking {
        val provider = PsiPythonDeclarationByIdentifierOffsetProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider)
        assertEquals(
            "@decorated\nclass Greeter(Base):\n    def __init__(self, name: str = \"w\"):\n    def greet(self)",
            provider.getDeclaration(file(), code.indexOf("Greeter") + 2),
        )
        // Base is a reference, not a declared name, so no declaration is found and the result is
        // "".
        assertEquals("", provider.getDeclaration(file(), code.indexOf("Base")))
    }

    @Test
    fun `every reference provider gives the names read`() = runBlocking {
        val references = PythonEveryReferenceProvider(JVMLanguageProvider, JVMDocumentProvider, syntaxNodeProvider).collectReferences(file())
        // Every name read is listed in source order, but parameters, declared names and import
        // aliases are not. An attribute chain lists the attribute before its object, as path
        // before os and name before self in helper(self.name).
        assertEquals(
            listOf("path", "os", "sys", "mod", "pkg", "a", "b", "x", "decorated", "Base", "str", "self", "name", "helper", "name", "self", "value", "total", "total", "x", "x"),
            references.toList().map { it.text.toString() },
        )
    }
}
