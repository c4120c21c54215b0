/*
 * Checks the line diff, the patch applier and the edit tool end to end. A diff built from two
 * strings is applied back to the old text and printed as unified hunks. The Myers algorithm is
 * checked on characters for a minimal edit count. The patch applier is tried with exact, loosened
 * and failing patches. The edit tool is run against a temporary file on disk. Each test builds its
 * own inputs, so only the two fixed texts are shared between tests.
 */
package ai.grazie.code.features.diff

import ai.grazie.code.features.diff.algorithms.MyersDiffAlgorithm
import ai.grazie.code.features.edit.patch.FilePatch
import ai.grazie.code.features.edit.patch.applier.FilePatchApplier
import ai.grazie.code.features.edit.patch.applier.FilePatchApplier.PatchApplyResult
import ai.grazie.code.features.edit.EditFileTool
import ai.solromex.agents.core.tools.ToolException
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import java.nio.file.Files
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertFailsWith
import kotlin.test.assertEquals

class DiffAndPatchTest {
    /**
     * The texts differ in three places: b becomes B, i is dropped and k follows j. All edits lie
     * close enough together that the unified output below is a single hunk.
     */
    private val old = "a\nb\nc\nd\ne\nf\ng\nh\ni\nj"
    private val new = "a\nB\nc\nd\ne\nf\ng\nh\nj\nk"

    @Test
    fun `the diff of two texts applies back to the new text and prints as unified hunks`() {
        val diff = diff(old, new)
        assertEquals(new.split("\n"), diff.apply(old.split("\n")))
        // The header is -1,10 +1,10 because there are two deletions (b, i) and two insertions (B,
        // k), so both sides keep ten lines.
        assertEquals(
            "@@ -1,10 +1,10 @@\n a\n-b\n+B\n c\n d\n e\n f\n g\n h\n-i\n j\n+k\n",
            diff.toUnifiedDiff()
        )
    }

    @Test
    fun `the diff is minimal and handles empty sides`() {
        val d = MyersDiffAlgorithm<Char>().diff("ABCABBA".toList(), "CBABAC".toList())
        // Five is the shortest edit script here. The longest common subsequence has length 4, so 7
        // − 4 = 3 deletions plus 6 − 4 = 2 insertions.
        assertEquals(5, d.operations.count { it.type != DiffOperation.Type.KEEP })
        assertEquals("CBABAC".toList(), d.apply("ABCABBA".toList()))
        assertEquals(
            "@@ -1,4 +1,5 @@\n a\n+b\n c\n d\n e\n@@ -7,4 +8,3 @@\n h\n i\n j\n-z\n",
            diff("a\nc\nd\ne\nf\ng\nh\ni\nj\nz", "a\nb\nc\nd\ne\nf\ng\nh\ni\nj").toUnifiedDiff()
        )
        // Two empty inputs give no operations at all, not a single empty keep.
        assertEquals(emptyList(), MyersDiffAlgorithm<Int>().diff(emptyList(), emptyList()).operations)
    }

    @Test
    fun `a patch is applied exactly, then tolerating whitespace and case, and an invalid or unmatched one fails`() {
        val content = "fun main() {\n    println(\"hi\")\n}\n"
        assertEquals(
            PatchApplyResult.Success("fun main() {\n    println(\"bye\")\n}\n"),
            FilePatchApplier.apply(content, FilePatch("println(\"hi\")", "println(\"bye\")"))
        )
        // This original differs from the file in case (FUN), in runs of spaces and in indentation,
        // yet it still matches. The whole function is replaced, and the newline after the closing
        // brace survives.
        assertEquals(
            PatchApplyResult.Success("fun main() { print() }\n"),
            FilePatchApplier.apply(content, FilePatch("FUN main()  {\n println(\"hi\")\n}", "fun main() { print() }"))
        )
        // An empty original replaces the whole content instead of matching somewhere, so the
        // result is exactly the new text.
        assertEquals(PatchApplyResult.Success("new"), FilePatchApplier.apply(content, FilePatch("", "new")))
        assertEquals(PatchApplyResult.Failure.OriginalNotFound, FilePatchApplier.apply(content, FilePatch("missing", "x")))
        // An identical original and replacement is rejected as a validation error. By contrast, a
        // differing pair that matches nothing gives OriginalNotFound, as in the line above.
        assertEquals(true, FilePatchApplier.apply(content, FilePatch("x", "x")) is PatchApplyResult.Failure.ValidationError)
    }

    @Test
    fun `the edit tool patches a file on disk and shows the diff, and fails when the original is missing`() = runBlocking {
        val file = Files.createTempDirectory("edit").resolve("A.kt").also { it.writeText("val a = 1\nval b = 2\n") }
        val tool = EditFileTool(JVMFileSystemProvider.ReadWrite)
        val result = tool.execute(EditFileTool.Args(file.toString(), "val b = 2", "val b = 3"))
        assertEquals("val a = 1\nval b = 3\n", file.readText())
        // The hunk spans three lines because the file's trailing newline leaves an empty last
        // line, shown as the final context line.
        assertEquals("@@ -1,3 +1,3 @@\n val a = 1\n-val b = 2\n+val b = 3\n \n", result.diff)
        // A missing original throws ToolException rather than returning a failed result.
        assertFailsWith<ToolException> { tool.execute(EditFileTool.Args(file.toString(), "val c", "x")) }
        // assertFailsWith returns the exception, so this Unit keeps the runBlocking body, and with
        // it the test function, typed as Unit.
        Unit
    }
}
