/*
 * Runs the split job on a notebook with one markdown cell and two code cells and checks every
 * split it writes. split takes the language and a configuration. The configuration names the
 * language set, the input folder, the output JSONL path, the strategy, the number of splits per
 * file and the seed. Each output line is one JSON object. It must carry three things: the notebook
 * path relative to the input folder, the jupyter language under code-engine, and a non-empty
 * middle-cells array.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.cli.completion.splitting.SplittingConfiguration
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.readLines
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class JupyterSplitTest {
    @TempDir
    lateinit var dir: Path

    @Test
    fun `split on a notebook writes cell splits with the notebook path and language`() {
        // The kernelspec marks the notebook as Python, while the splits record the jupyter
        // language itself.
        dir.resolve("nb.ipynb").writeText(
            """{"cells": [
              {"cell_type": "markdown", "metadata": {}, "source": ["# Title\n"]},
              {"cell_type": "code", "metadata": {}, "execution_count": 1, "outputs": [], "source": ["x = 1\n", "y = x + 2\n"]},
              {"cell_type": "code", "metadata": {}, "execution_count": 2, "outputs": [], "source": ["print(y)\n"]}
            ], "metadata": {"kernelspec": {"language": "python", "name": "python3"}}, "nbformat": 4, "nbformat_minor": 5}"""
        )
        // The test does not create the out folder, so the job has to create it before writing
        // splits.jsonl.
        val out = dir.resolve("out/splits.jsonl")
        split(
            Language.jupyter,
            SplittingConfiguration(LanguageSet.of(Language.jupyter), dir, out, listOf(SplittingStrategy.LineBeginning), splitsPerFile = 2, seed = 1),
        )
        val lines = out.readLines()
        // Without this check an empty output would pass the per-line checks below trivially.
        assertTrue(lines.isNotEmpty())
        lines.map { Json.parseToJsonElement(it).jsonObject }.forEach { split ->
            assertEquals("nb.ipynb", split["path"]!!.jsonPrimitive.content)
            assertEquals(Language.jupyter.name, split["code-engine"]!!.jsonObject["language"]!!.jsonPrimitive.content)
            assertTrue(split["middle-cells"]!!.jsonArray.isNotEmpty())
        }
    }
}
