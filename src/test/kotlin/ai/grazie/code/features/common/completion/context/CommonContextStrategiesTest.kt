/*
 * Tests the language-independent legacy context strategies on a small Python project under a
 * temporary root with a .gitignore. project writes util.py and notes.md under src, far.py under
 * lib (its body repeats app.py's main), and an ignored build/gen.py, then returns src/app.py.
 * workspace wraps the root in a traversal filter built from the top-level ignore files, so files
 * under build/ are never offered. collect runs a strategy at a file and caret and gathers its flow
 * into a list. The first test runs the whole context job over a splits file. The others call the
 * directory, IoU, TF-IDF, recent-files and resolved-declaration strategies directly, the last with
 * hand-made reference, resolve and declaration providers.
 */
package ai.grazie.code.features.common.completion.context

import ai.grazie.code.activity.jvm.JVMEditorActivityProvider
import ai.grazie.code.features.common.cli.completion.context.ContextCollector
import ai.grazie.code.features.common.cli.completion.splitting.Split
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.writeSplits
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.common.completion.context.strategy.legacyDirectoryStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyIntersectionOverUnionStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyPathDistanceStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyRecentFilesSnippetsStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyResolvedExternalDeclarationsStrategy
import ai.grazie.code.features.common.completion.context.strategy.legacyTFIDFStrategy
import ai.grazie.code.features.common.completion.context.scorer.TFIDFKey
import ai.grazie.code.insight.model.DeclarationByIdentifierOffsetProvider
import ai.grazie.code.insight.model.ReferenceByRequestProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.model.SourcePosition
import kotlinx.coroutines.flow.flowOf
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageSet
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path
import kotlin.io.path.createDirectories
import kotlin.io.path.readLines
import kotlin.io.path.readText
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.time.Duration.Companion.seconds

class CommonContextStrategiesTest {
    @TempDir
    lateinit var root: Path

    /**
     * app.py's text is also used to compute carets and to confirm afterwards that the file was not
     * changed.
     */
    private val app = "import util\n\ndef main():\n    total = util.add(1, 2)\n    return total\n"

    private fun file(relative: String, text: String): Path =
        root.resolve(relative).also { it.parent.createDirectories(); it.writeText(text) }

    private fun project(): Path {
        file("src/util.py", "def add(a, b):\n    return a + b\n")
        file("src/notes.md", "# notes\n")
        // far.py repeats three of app.py's lines, which the IoU test relies on.
        file("lib/far.py", "def main():\n    total = util.add(1, 2)\n    return total\n")
        file("build/gen.py", "generated = True\n")
        // The build/ rule is read by the workspace filter, so build/gen.py is never a context.
        file(".gitignore", "build/\n")
        return file("src/app.py", app)
    }

    /**
     * A new workspace with its own ignore filter is built on each call, after project has written
     * the .gitignore.
     */
    private fun workspace() = JVMWorkspaceProvider(
        roots = setOf(root),
        filter = createTopLevelDotIgnoreFilter(setOf(root), JVMFileSystemProvider.ReadOnly).toTraversalFilter(),
    )

    private fun pathDistance() = legacyPathDistanceStrategy(
        LanguageSet.of(Language.Python), JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, workspace(),
        JVMDocumentProvider, softTimeout = 10.seconds,
    )

    private fun collect(strategy: LegacyContextCollectionStrategy<Path>, path: Path, caret: Int) =
        runBlocking { strategy.contexts(path, caret).toList() }

    @Test
    fun `context job writes the nearest Python files of the project for each split`() {
        val app = project()
        val splits = root.resolve("splits.jsonl")
        // The caret is set before util.add. The split's middle is empty, so prefix plus suffix is
        // the whole file.
        val caret = this.app.indexOf("util.add")
        // writeSplits writes the split with paths relative to root, and the collector reads that
        // file back.
        writeSplits(
            root, splits,
            sequenceOf(Split(app, "Unknown", SplittingEndStrategy.Immediate, Split.Parts(this.app.take(caret), "", this.app.drop(caret)))),
        )
        val output = root.resolve("out.jsonl")

        // sortContext false keeps the strategy's own order, which the path assertion below depends
        // on.
        ContextCollector(Language.Python, pathDistance()).collectContexts(root, splits, output, sortContext = false)

        val line = Json.parseToJsonElement(output.readLines().single()).jsonObject
        assertEquals("src/app.py", line["path"]!!.jsonPrimitive.content)
        val contexts = line["contexts"]!!.jsonArray.map { it.jsonObject }
        // Same directory first, then the next directory; the file itself, Markdown and ignored files never.
        assertEquals(listOf("src/util.py", "lib/far.py"), contexts.map { it["path"]!!.jsonPrimitive.content })
        assertEquals(root.resolve("src/util.py").readText(), contexts[0]["content"]!!.jsonPrimitive.content)
        assertEquals("PathDistanceFile", contexts[0]["origin"]!!.jsonPrimitive.content)
        assertEquals("All", contexts[0]["picker"]!!.jsonPrimitive.content)
        // Collecting contexts leaves the source file unchanged.
        assertEquals(this.app, app.readText())
    }

    @Test
    fun `directory strategy takes only the files of the queried language beside the current one`() {
        val app = project()
        // b.py sits beside app.py. The expected result is b.py and util.py; notes.md is not
        // Python, app.py is the current file and far.py lies in lib.
        file("src/b.py", "b = 1\n")
        val strategy = legacyDirectoryStrategy(
            LanguageSet.of(Language.Python), JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, workspace(),
            JVMDocumentProvider, softTimeout = 10.seconds,
        )

        assertEquals(listOf("b.py", "util.py"), collect(strategy, app, 0).map { it.path.fileName.toString() })
    }

    @Test
    fun `IoU strategy ranks files by shared lines and honours its threshold`() {
        val app = project()
        // Builds a strategy for the given threshold, with the configuration registered under the
        // name IntersectionOverUnion.
        val strategy = { threshold: Double ->
            legacyIntersectionOverUnionStrategy(
                LanguageSet.of(Language.Python), JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, workspace(),
                JVMDocumentProvider, softTimeout = 10.seconds,
                configurations = mapOf("IntersectionOverUnion" to
                    ai.grazie.code.features.common.completion.context.strategy.IntersectionOverUnionStrategyConfiguration(threshold)),
            )
        }

        // far.py shares three of app.py's lines and util.py shares none, so far.py ranks first at
        // threshold 0.0. At 0.5 only far.py is kept.
        assertEquals(listOf("far.py", "util.py"), collect(strategy(0.0), app, 0).map { it.path.fileName.toString() })
        assertEquals(listOf("far.py"), collect(strategy(0.5), app, 0).map { it.path.fileName.toString() })
    }

    @Test
    fun `TF-IDF strategy puts the file sharing the rarer words first`() {
        // b.py shares the word widget with current.py, while a.py shares only def and return, so
        // b.py comes first.
        val current = file("p/current.py", "def render(widget):\n    return widget\n")
        file("p/a.py", "def main():\n    return 1\n")
        file("p/b.py", "def paint(widget):\n    widget.show()\n")
        val strategy = legacyTFIDFStrategy(
            20, LanguageSet.of(Language.Python), JVMLanguageProvider, JVMFileSystemProvider.ReadOnly, workspace(),
            JVMDocumentProvider, softTimeout = 10.seconds,
        )

        val contexts = collect(strategy, current, 0)

        assertEquals(listOf("b.py", "a.py"), contexts.take(2).map { it.path.fileName.toString() })
        // TFIDFKey reads the score attached to each context, and the first score must be strictly
        // higher than the second.
        assert(contexts[0][TFIDFKey]!! > contexts[1][TFIDFKey]!!)
    }

    @Test
    fun `recent files snippets are cut around the lines most alike the text before the caret`() {
        val app = project()
        // long.py has 30 filler lines followed by the two lines of app's main, so the snippet must
        // be taken around its end.
        val long = file("lib/long.py", (1..30).joinToString("") { "line$it = $it\n" } + "def main():\n    total = util.add(1, 2)\n")
        val activity = root.resolve("activity").createDirectories()
        // recentFiles.json maps the current file to its recent files. notes.md is listed too but
        // is not Python, so it yields nothing.
        activity.resolve("recentFiles.json").writeText("""{"$app": ["$long", "${root.resolve("src/notes.md")}"]}""")

        val contexts = collect(
            legacyRecentFilesSnippetsStrategy(
                20, LanguageSet.of(Language.Python), JVMLanguageProvider, workspace(), JVMEditorActivityProvider(activity),
                JVMDocumentProvider, JVMFileSystemProvider.ReadOnly, softTimeout = 10.seconds,
            ),
            app, this.app.length,
        )

        assertEquals(setOf(long), contexts.map { it.path }.toSet())
        assert(contexts.first().content.endsWith("total = util.add(1, 2)\n")) { contexts.first().content }
        // CodeSnippetRangeKey holds the snippet's range in long.py; cutting the file with it gives
        // back exactly the content.
        assertEquals(contexts.first().content, contexts.first()[CodeSnippetRangeKey]!!.substring(long.readText()))
    }

    @Test
    fun `resolved external declarations come once per place and never from the file itself`() {
        val app = project()
        val util = root.resolve("src/util.py")
        // References are offsets; each resolves to fixed places.
        val references = object : ReferenceByRequestProvider<Path, Int, Int> {
            // Each request yields two references, request and request - 1, so every place is
            // resolved twice.
            override suspend fun collectReferences(path: Path, request: Int) = flowOf(request, request - 1)
            override suspend fun text(path: Path, reference: Int): String? = null
            override suspend fun isApplicable(path: Path) = true
        }
        val resolve = object : ResolveProvider<Path, Int> {
            // Every reference resolves to three places: util.py at offset 4, the current file and
            // far.py. The single expected result shows that repeats are merged and the current
            // file is left out.
            override suspend fun resolve(path: Path, reference: Int) =
                flowOf(SourcePosition(util, 4), SourcePosition(path, 0), SourcePosition(root.resolve("lib/far.py"), 0))
            override suspend fun isApplicable(path: Path) = true
        }
        val declarations = object : DeclarationByIdentifierOffsetProvider<Path> {
            override suspend fun isApplicable(path: Path) = true
            // Only util.py yields a declaration, its first line; far.py gets an empty string, and
            // the expected result leaves it out.
            override suspend fun getDeclaration(path: Path, offset: Int) =
                if (path == util) path.readText().lines().first() else ""
        }

        val contexts = collect(
            legacyResolvedExternalDeclarationsStrategy(
                JVMFileSystemProvider.ReadOnly, workspace(), JVMDocumentProvider, references, resolve, declarations,
                softTimeout = 10.seconds, description = "test",
            ),
            app, 20,
        )

        assertEquals(listOf(util to "def add(a, b):"), contexts.map { it.path to it.content })
    }
}
