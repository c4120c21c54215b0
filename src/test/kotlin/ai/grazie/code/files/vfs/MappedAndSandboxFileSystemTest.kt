/*
 * Tests four file system wrappers over one temp folder that holds src/Main.kt and secret.txt: a
 * mapped view, a filtered sandbox, an in-memory tree with text search, and a sandbox driven by
 * .gitignore. The mapped view exposes the real folder under a virtual root such as /project and
 * turns each virtual path into a disk path. The sandbox does the same mapping and also runs a
 * TraversalFilter on each path. The ignore sandbox uses real paths and hides whatever the listed
 * ignore files match. JUnit builds a new instance for each test method, so each test gets its own
 * copy of the folder.
 */
package ai.grazie.code.files.vfs

import ai.grazie.code.files.sandbox.FileSystemSandbox
import ai.grazie.code.files.sandbox.standard.FileSystemIgnoreSandbox
import ai.grazie.code.files.vfs.mapped.MappedFileSystem
import ai.grazie.code.files.vfs.mapped.OutOfMappedFileSystemException
import ai.grazie.code.files.vfs.memory.provider
import ai.grazie.code.files.vfs.memory.vfs
import ai.grazie.code.files.vfs.provider.VfsTextSearchProvider
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.filter.TraversalFilter
import ai.solromex.rag.base.files.readText
import ai.solromex.rag.base.files.writeText
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.io.writeString
import org.junit.jupiter.api.Test
import java.io.FileNotFoundException
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

class MappedAndSandboxFileSystemTest {
    /**
     * toRealPath resolves symbolic links in the temp path, so root and the paths resolved under it
     * compare equal to the real paths the file systems return.
     */
    private val root = Files.createTempDirectory("mapped").toRealPath().also {
        it.resolve("src").createDirectories().resolve("Main.kt").writeText("fun main() = println(1)\n")
        it.resolve("secret.txt").writeText("key")
    }

    @Test
    fun `a mapped file system shows a real folder under a virtual root and reads and writes through it`() = runBlocking {
        val fs = MappedFileSystem.ReadWriteImpl(root, VirtualPath.of("/project"), JVMFileSystemProvider.ReadWrite)
        // list returns only the direct children, already mapped under /project, and the test
        // compares them as a set because their order is not asserted.
        assertEquals(setOf(VirtualPath.of("/project/src"), VirtualPath.of("/project/secret.txt")), fs.list(VirtualPath.of("/project")).toSet())
        assertEquals("fun main() = println(1)\n", fs.readText(VirtualPath.of("/project/src/Main.kt")))
        fs.writeText(VirtualPath.of("/project/src/B.kt"), "b")
        assertEquals("b", root.resolve("src/B.kt").readText())
        // toMappedPath maps the other way, from a real path under root back to its virtual path.
        assertEquals(VirtualPath.of("/project/src/B.kt"), fs.toMappedPath(root.resolve("src/B.kt")))
        // A virtual path outside /project is refused before any disk access.
        assertFailsWith<OutOfMappedFileSystemException> { fs.readText(VirtualPath.of("/other/x")) }
        // After normalisation this path climbs above /project to /etc/passwd, so it is refused in
        // the same way as a path that never entered the root.
        assertFailsWith<OutOfMappedFileSystemException> { fs.readText(VirtualPath.of("/project/../../etc/passwd")) }
        // Without this line the block would return the exception from assertFailsWith, and JUnit
        // only runs test methods that return nothing.
        Unit
    }

    @Test
    fun `a sandbox refuses paths outside its root and paths its filter hides`() = runBlocking {
        // The filter keeps every path whose name is not secret.txt, and the sandbox applies it to
        // listing, reading and writing.
        val noSecrets = TraversalFilter<VirtualPath> { path, fs -> fs.name(path) != "secret.txt" }
        val sandbox = FileSystemSandbox.create(root, VirtualPath.ROOT, noSecrets, JVMFileSystemProvider.ReadWrite)
        // secret.txt is filtered out, so the only child left at the root is /src.
        assertEquals(listOf(VirtualPath.of("/src")), sandbox.list(VirtualPath.ROOT))
        assertEquals("fun main() = println(1)\n", sandbox.readText(VirtualPath.of("/src/Main.kt")))
        // A hidden file behaves as if it does not exist, both for reads and for writes.
        assertFailsWith<FileNotFoundException> { sandbox.readText(VirtualPath.of("/secret.txt")) }
        assertFailsWith<FileNotFoundException> { sandbox.writeText(VirtualPath.of("/secret.txt"), "x") }
        // Going above the sandbox root is a mapping error, which is a different exception from the
        // filter's refusal.
        assertFailsWith<OutOfMappedFileSystemException> { sandbox.readText(VirtualPath.of("/../outside.txt")) }
        // Nothing was created next to root, and the refused write left secret.txt unchanged.
        assertFalse(Files.exists(root.parent.resolve("outside.txt")))
        assertEquals("key", root.resolve("secret.txt").readText())
    }

    @Test
    fun `an in-memory file system is read, written and searched through its provider`() = runBlocking {
        // The builder creates /src/a.txt and /b.txt in memory, and the test reaches them through
        // the provider.
        val memory = vfs {
            folder("src") { file("a.txt", "alpha\nbeta\n") }
            file("b.txt", "gamma beta")
        }
        val fs = memory.provider
        fs.writeText(VirtualPath.of("/src/c.txt"), "beta!")
        // The names are sorted because the order of list is not pinned.
        assertEquals(listOf("a.txt", "c.txt"), fs.list(VirtualPath.of("/src")).map { fs.name(it) }.sorted())
        val matches = VfsTextSearchProvider(memory).searchEverywhere("beta").toList()
        assertEquals(
            setOf("/src/a.txt:1:0", "/src/c.txt:0:0", "/b.txt:0:6"),
            matches.map { "${it.path}:${it.lineNumber}:${it.start}" }.toSet()
        )
        // The search is limited to /src, and only "alpha" in a.txt matches al+; "beta!" in c.txt
        // has no match.
        assertEquals(1, VfsTextSearchProvider(memory).searchIn(VirtualPath.of("/src"), Regex("al+"), true).toList().size)
        // Writes made before and after flush go to the same file, so after close the file holds
        // "ab".
        fs.outputStream(VirtualPath.of("/log.txt"), false).apply { writeString("a"); flush(); writeString("b"); close() }
        assertEquals("ab", fs.readText(VirtualPath.of("/log.txt")))
        // copy overwrites the existing /src/a.txt with the contents of /b.txt.
        fs.copy(VirtualPath.of("/b.txt"), VirtualPath.of("/src/a.txt"))
        assertEquals("gamma beta", fs.readText(VirtualPath.of("/src/a.txt")))
    }

    @Test
    fun `an ignore sandbox hides ignored files, git files and paths outside its root`() = runBlocking {
        // The test adds an ignore rule for *.log, a file that matches it and a .git folder.
        root.resolve(".gitignore").writeText("*.log\n")
        root.resolve("build.log").writeText("log")
        root.resolve(".git").toFile().mkdir()
        val fs = FileSystemIgnoreSandbox.sandbox(root, listOf(root.resolve(".gitignore")), JVMFileSystemProvider.ReadWrite)
        // build.log is hidden by the ignore rule and .git is hidden by the sandbox; the remaining
        // names come back in this exact order.
        assertEquals(listOf(".gitignore", "secret.txt", "src"), fs.list(root).map { fs.name(it) })
        assertFalse(fs.exists(root.resolve("build.log")))
        assertFailsWith<FileNotFoundException> { fs.readText(root.resolve("build.log")) }
        // A path outside root fails with FileNotFoundException here, not with the mapped-path
        // exception.
        assertFailsWith<FileNotFoundException> { fs.writeText(root.parent.resolve("x.txt"), "x") }
        // This sandbox has no name filter, so secret.txt stays readable.
        assertEquals("key", fs.readText(root.resolve("secret.txt")))
    }
}
