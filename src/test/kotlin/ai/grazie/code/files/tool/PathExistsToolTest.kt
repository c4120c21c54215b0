package ai.grazie.code.files.tool

import ai.grazie.code.files.tool.read.PathExistsTool
import ai.solromex.rag.base.files.JVMFileSystemProvider
import java.nio.file.Files
import kotlin.io.path.writeText
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals

class PathExistsToolTest {
    @Test
    fun `an existing file is described by its entry and a missing path as absent`() = runBlocking {
        val dir = Files.createTempDirectory("exists")
        val file = dir.resolve("Notes.txt").apply { writeText("one\ntwo\n") }
        val tool = PathExistsTool(JVMFileSystemProvider.ReadOnly)

        val found = tool.execute(PathExistsTool.Args(file.toString()))
        assertEquals("""<file path="$file" bytes="8"/>""", found.toXML())
        assertEquals("Exists\n\n`$file` (8 bytes)", found.toMarkdown())

        val folder = tool.execute(PathExistsTool.Args(dir.toString()))
        assertEquals("""<directory path="$dir"/>""", folder.toXML())

        val missing = tool.execute(PathExistsTool.Args(dir.resolve("gone").toString()))
        assertEquals("<does_not_exist/>", missing.toXML())
    }
}
