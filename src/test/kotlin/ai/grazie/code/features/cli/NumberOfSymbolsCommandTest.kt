/*
 * Builds a temporary git repository and records, as a patch, a change that adds one line to
 * Main.java. It then reverts the working tree and runs number-of-symbols with the repository and
 * the patch. The command writes three numbers to the output, one per line, and must leave
 * Main.java with its committed text.
 */
package ai.grazie.code.features.cli

import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals

class NumberOfSymbolsCommandTest {
    @TempDir
    lateinit var dir: Path

    private fun git(repo: Path, vararg args: String) {
        // The user name and email are passed with -c, so the commit works whatever the machine's
        // git configuration. Merging stderr into stdout and reading it all keeps the process from
        // stalling on a full pipe before waitFor.
        val process = ProcessBuilder("git", "-c", "user.name=t", "-c", "user.email=t@t", *args).directory(repo.toFile()).redirectErrorStream(true).start()
        process.inputStream.readBytes()
        check(process.waitFor() == 0) { "git ${args.toList()} failed" }
    }

    @Test
    fun `number-of-symbols counts the references of the added lines and restores the repository`() {
        val repo = dir.resolve("repo").createDirectories()
        repo.resolve("Lib.java").writeText("package app;\n\npublic class Lib {\n    public static int add(int a, int b) { return a + b; }\n}\n")
        val main = repo.resolve("Main.java")
        main.writeText("package app;\n\npublic class Main {\n}\n")
        git(repo, "init", "-q")
        git(repo, "add", "-A")
        git(repo, "commit", "-qm", "init")
        main.writeText("package app;\n\npublic class Main {\n    int x = Lib.add(1, 2) + Missing.call();\n}\n")
        val patch = dir.resolve("change.patch")
        val diff = ProcessBuilder("git", "diff").directory(repo.toFile()).start()
        // The patch holds the unified diff that adds the line referring to Lib.add and
        // Missing.call.
        patch.writeText(diff.inputStream.readBytes().decodeToString())
        // checkout discards the edit, so the repository matches the commit again and the command
        // sees the change only through the patch.
        git(repo, "checkout", "--", ".")
        val out = dir.resolve("out.txt")

        NumberOfSymbolsCommand().parse(arrayOf("--repository-path", "$repo", "--patch-path", "$patch", "-o", "$out"))

        // Lib and add resolve to Lib.java; Missing and call are declared nowhere.
        assertEquals(listOf("4", "2", "2"), out.readLines())
        // After the command, Main.java is back to its committed text.
        assertEquals("package app;\n\npublic class Main {\n}\n", main.readText())
    }
}
