/*
 * Checks the file tools on a temporary folder that holds src/main/App.kt, src/Util.kt and
 * README.md, built again for each test instance. Every tool gets JVMFileSystemProvider.ReadWrite.
 * The list, read, write, move, delete, glob, regex and token tools are each run on absolute paths
 * made by p. A missing path, a folder given to the reader or a bad regex must raise ToolException.
 */
package ai.grazie.code.files.tool

import ai.grazie.code.files.model.search.content.scan.FsRegexContentSearch
import ai.grazie.code.files.model.search.content.scan.FsTokensContentSearch
import ai.grazie.code.files.model.search.structure.scan.ScanStructureSearchProvider
import ai.grazie.code.files.tool.read.ListDirectoryTool
import ai.grazie.code.files.tool.read.ListFolderTool
import ai.grazie.code.files.tool.read.PathExistsTool
import ai.grazie.code.files.tool.read.ReadFileTool
import ai.grazie.code.files.tool.read.ReadFilesTool
import ai.grazie.code.files.tool.search.glob.GlobSearchTool
import ai.grazie.code.files.tool.search.regex.RegexSearchTool
import ai.grazie.code.files.tool.search.tokens.TokensSearchTool
import ai.grazie.code.files.tool.write.CreateFolderTool
import ai.grazie.code.files.tool.write.DeleteTool
import ai.grazie.code.files.tool.write.MoveTool
import ai.grazie.code.files.tool.write.WriteFileTool
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry.File.Content
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.exists
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertTrue

class FileToolsTest {
    /**
     * toRealPath gives the canonical form of the folder. names() and the search checks compare
     * root.toString() as a prefix of the paths the tools return.
     */
    private val root = Files.createTempDirectory("tools").toRealPath().also {
        it.resolve("src/main").createDirectories().resolve("App.kt").writeText("package app\n\nfun main() {\n    println(\"hello\")\n}\n")
        it.resolve("src/Util.kt").writeText("object Util {\n    fun hello() = 1\n}\n")
        it.resolve("README.md").writeText("# Demo\n")
    }
    private val fs = JVMFileSystemProvider.ReadWrite
    private fun p(rel: String) = root.resolve(rel).toString()

    /**
     * This collects the path of each visited entry with the root prefix removed, so the root
     * itself becomes "".
     */
    private fun FileSystemEntry.names(): List<String> = buildList { runBlocking { visit(-1) { add(it.path.removePrefix(root.toString())) } } }

    @Test
    fun `list shows the folder tree to the asked depth and reports a missing folder`() = runBlocking {
        // depth = 1 gives the root and its direct children only.
        val listing = ListFolderTool(fs).execute(ListFolderTool.Args(root.toString(), depth = 1))
        assertEquals(listOf("", "/README.md", "/src"), listing.root.names())
        // The *.kt filter keeps the folders that lead to matches and drops README.md.
        val filtered = ListFolderTool(fs).execute(ListFolderTool.Args(root.toString(), depth = 3, filter = "*.kt"))
        assertEquals(listOf("", "/src", "/src/Util.kt", "/src/main", "/src/main/App.kt"), filtered.root.names())
        val sized = ListDirectoryTool(fs).execute(ListDirectoryTool.Args(root.toString(), maxDepth = 1)).root as FileSystemEntry.Folder
        assertEquals(listOf("README.md", "src"), sized.entries!!.map { it.name })
        // The entry is non-null for an existing file.
        assertTrue(PathExistsTool(fs).execute(PathExistsTool.Args(p("src/Util.kt"))).entry != null)
        assertFailsWith<ToolException> { ListFolderTool(fs).execute(ListFolderTool.Args(p("nope"))) }
        Unit
    }

    @Test
    fun `read gives a file's text, whole or in part, and refuses folders`() = runBlocking {
        assertEquals(Content.Text("# Demo\n"), ReadFilesTool(fs).execute(ReadFilesTool.Args(p("README.md"))).files.single().content)
        // Skipping 2 lines ("package app" and the blank line) and taking 1 leaves "fun main() {"
        // as a single snippet.
        val part = ReadFileTool(fs).execute(ReadFileTool.Args(p("src/main/App.kt"), skipLines = 2, takeLines = 1)).file.content
        assertEquals("fun main() {", (part as Content.Excerpt).snippets.single().text)
        assertFailsWith<ToolException> { ReadFileTool(fs).execute(ReadFileTool.Args(p("src"))) }
        Unit
    }

    @Test
    fun `write, create folder, move and delete change the folder`() = runBlocking {
        // The missing docs folder is created by the write itself.
        WriteFileTool(fs).execute(WriteFileTool.Args(p("docs/a.txt"), "text"))
        assertEquals("text", root.resolve("docs/a.txt").readText())
        CreateFolderTool(fs).execute(CreateFolderTool.Args(p("out")))
        MoveTool(fs).execute(MoveTool.Args(p("docs/a.txt"), p("out/b.txt")))
        assertFalse(root.resolve("docs/a.txt").exists())
        assertEquals("text", root.resolve("out/b.txt").readText())
        // out still holds b.txt, so deleting it removes a non-empty folder.
        DeleteTool(fs).execute(DeleteTool.Args(p("out")))
        assertFalse(root.resolve("out").exists())
    }

    @Test
    fun `glob, regex and token searches find the files of the folder`() = runBlocking {
        // *.kt matches files at every depth under the root.
        val glob = GlobSearchTool(ScanStructureSearchProvider(fs), fs).execute(GlobSearchTool.Args("*.kt", root.toString()))
        assertEquals(setOf("/src/Util.kt", "/src/main/App.kt"), glob.entries.map { it.path.removePrefix(root.toString()) }.toSet())

        val regex = RegexSearchTool(FsRegexContentSearch(fs), fs).execute(RegexSearchTool.Args(root.toString(), "println\\(.*\\)"))
        val file = regex.entries.single() as FileSystemEntry.File
        assertEquals(p("src/main/App.kt"), file.path)
        assertTrue("println(\"hello\")" in (file.content as Content.Excerpt).snippets.single().text)
        // "(" is not a valid regex, so the search fails with ToolException.
        assertFailsWith<ToolException> { RegexSearchTool(FsRegexContentSearch(fs), fs).execute(RegexSearchTool.Args(root.toString(), "(")) }

        val tokens = TokensSearchTool(FsTokensContentSearch(fs), ScanStructureSearchProvider(fs), fs)
            .execute(TokensSearchTool.Args(listOf("fun", "hello"), root.toString()))
        // Only Util.kt is expected, even though App.kt also holds fun and hello, the latter inside
        // a string.
        assertEquals(listOf(p("src/Util.kt")), tokens.entries.map { it.path })
    }
}
