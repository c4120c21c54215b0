/*
 * Counts how many references in the lines a patch adds can be resolved against a symbol index
 * built before the patch. The run method parses the Java, Kotlin and Python sources of a
 * repository, indexes their symbols, applies the patch with git, and turns each added block into a
 * character range in the patched file. It then collects references in those files, keeps those
 * inside the ranges, and checks each one against the pre-patch index and a resolver. The totals
 * are printed and written to the output file. Finally the working tree is reset with git restore
 * and git clean.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.JavaEveryReferenceProvider
import ai.grazie.code.features.java.JavaParser
import ai.grazie.code.features.java.resolve.JavaLocalResolveProvider
import ai.grazie.code.features.java.resolve.JavaSymbolCollector
import ai.grazie.code.features.kotlin.KotlinEveryReferenceProvider
import ai.grazie.code.features.kotlin.KotlinParser
import ai.grazie.code.features.kotlin.resolve.KotlinLocalResolveProvider
import ai.grazie.code.features.kotlin.resolve.KotlinSymbolCollector
import ai.grazie.code.features.python.PythonEveryReferenceProvider
import ai.grazie.code.features.python.PythonParser
import ai.grazie.code.features.python.resolve.PythonLocalResolveProvider
import ai.grazie.code.features.python.resolve.PythonSymbolCollector
import ai.grazie.code.features.resolve.DummyResolveProvider
import ai.grazie.code.features.resolve.MutableSymbolIndex
import ai.grazie.code.features.resolve.SymbolIndex
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.ignore.createTopLevelDotIgnoreFilter
import ai.grazie.code.files.model.ignore.toTraversalFilter
import ai.grazie.code.insight.model.ComposedReferenceProvider
import ai.grazie.code.insight.model.ReferenceProvider
import ai.grazie.code.insight.model.ResolveProvider
import ai.grazie.code.insight.psi.useNodeStartOffsetAsReference
import ai.grazie.code.insight.psi.fleet.CachedSyntaxNodeProvider
import ai.grazie.code.vcs.jvm.GitFileDiffUtil
import ai.grazie.code.vcs.jvm.git
import ai.grazie.nlp.utils.inside
import ai.solromex.rag.base.files.JVMFileSystemProvider
import ai.solromex.rag.base.files.readText
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.options.option
import com.github.ajalt.clikt.parameters.options.required
import com.github.ajalt.clikt.parameters.types.path
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.toList
import java.nio.file.Path
import kotlin.io.path.bufferedWriter

/**
 * Command-line entry point; its three options are all required, and the repository must be an
 * existing directory and the patch an existing file.
 */
class NumberOfSymbolsCommand : CliktCommand(name = "number-of-symbols") {
    private val repositoryPath: Path by option("--repository-path", help = "Path of a repository").path(mustExist = true, canBeFile = false).required()
    private val patchPath: Path by option("--patch-path", help = "Path to a patch file").path(mustExist = true, canBeDir = false).required()
    /**
     * The output path need not exist beforehand, but it must not be a directory.
     */
    private val outputPath: Path by option(
        "-o",
        "--output-path",
        help = "Path to save the output file"
    ).path(canBeDir = false).required()

    /**
     * runBlocking lets the suspending index build, reference collection and resolution run from
     * Clikt's blocking run method.
     */
    override fun run(): Unit = runBlocking {
        val languageProvider = JVMLanguageProvider
        val documentProvider = JVMDocumentProvider
        // One syntax node provider is shared by every collector, reference provider and resolver
        // below, with a parser factory for each of Java, Kotlin and Python.
        val syntaxNodeProvider = CachedSyntaxNodeProvider(
            languageProvider,
            documentProvider,
            mapOf(
                Language.java to { JavaParser() },
                Language.kotlin to { KotlinParser() },
                Language.python to { PythonParser() }
            )
        )
        // The filter is built from the repository root and turned into a traversal filter, so the
        // workspace walk skips the paths it excludes.
        val dotIgnoreFilter = createTopLevelDotIgnoreFilter(
            roots = setOf(repositoryPath),
            fileSystemProvider = JVMFileSystemProvider.ReadOnly
        ).toTraversalFilter()
        val workspaceProvider = JVMWorkspaceProvider(
            roots = setOf(repositoryPath),
            filter = dotIgnoreFilter
        )

        val collectors = listOf(
            JavaSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
            KotlinSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider),
            PythonSymbolCollector(languageProvider, documentProvider, syntaxNodeProvider)
        )

        // The index is built before the patch is applied, so it holds only pre-patch definitions.
        // Moving the build after the git apply call would let symbols added by the patch count as
        // resolved.
        val prePatchSymbolIndex: SymbolIndex<Path> = MutableSymbolIndex(
            symbolCollectors = collectors,
            fs = JVMFileSystemProvider.ReadOnly,
            workspaceProvider = workspaceProvider,
            languageProvider = languageProvider
        ).also { it.build(repositoryPath) }

        // Modifies the working tree in place. The file reads and reference collection below see
        // the patched content.
        git("apply", patchPath.toString(), repositoryRoot = repositoryPath)

        // Parses the patch text into a change set, of which only the added blocks are used.
        val changes = GitFileDiffUtil.toCodeSnippetsChangeSet(
            diffText = JVMFileSystemProvider.ReadOnly.readText(patchPath)
        )
        // Grouping by path means each changed file is read once, after the patch, so offsets refer
        // to the patched text.
        val addedChangeOffsets = changes.added.groupBy { it.path }.flatMap { (file, blocks) ->
            val pathToFile = JVMFileSystemProvider.ReadOnly.joinPath(repositoryPath, file.path)
            val fileContent = JVMFileSystemProvider.ReadOnly.readText(pathToFile)

            val lineRanges = fileContent.lineRanges(includeLineBreaks = true).toList()
            blocks.map {
                // Block line numbers are one-based and line range indices are zero-based, so
                // startLine 3 maps to index 2.
                val startLineIndex = it.startLine - 1
                val endLineIndex = it.endLine - 1
                // A line index past the end of the file falls back to offset 0 for the start and
                // to the file length for the end.
                val blockStartOffset = lineRanges.getOrNull(startLineIndex)?.start ?: 0
                val blockEndOffset = lineRanges.getOrNull(endLineIndex)?.endExclusive ?: fileContent.length
                Pair(pathToFile, IntRange(blockStartOffset, blockEndOffset))
            }
        }
        val postChangesReferenceProvider = ComposedReferenceProvider(
            listOf(
                JavaEveryReferenceProvider(languageProvider, documentProvider, syntaxNodeProvider),
                KotlinEveryReferenceProvider(languageProvider, documentProvider, syntaxNodeProvider),
                PythonEveryReferenceProvider(languageProvider, documentProvider, syntaxNodeProvider)
            )
        )
        // Definitions come from the pre-patch index, with per-language local resolvers for symbols
        // inside the file.
        val withChangesResolveProvider = DummyResolveProvider(
                definitionsProvider = prePatchSymbolIndex,
                localResolveProviders = listOf(
                    JavaLocalResolveProvider(languageProvider, documentProvider, syntaxNodeProvider),
                    KotlinLocalResolveProvider(languageProvider, documentProvider, syntaxNodeProvider),
                    PythonLocalResolveProvider(languageProvider, documentProvider, syntaxNodeProvider)
                ),
                languageProvider,
                documentProvider
            ).useNodeStartOffsetAsReference()
        val (referencesCount, resolvedReferencesCount) = getNumberOfAllAndResolvedRefs(
            addedChangeOffsets,
            postChangesReferenceProvider,
            withChangesResolveProvider,
            prePatchSymbolIndex
        )

        // The totals are printed and also written to the output file as three lines, in the order
        // total, resolved and unresolved. Unresolved is the total minus the resolved count.
        println("Reference counts: $referencesCount")
        println("Resolved reference counts: $resolvedReferencesCount")
        println("Unresolved reference counts: ${referencesCount - resolvedReferencesCount}")
        // bufferedWriter opens the file with its default options, so an existing file is
        // overwritten.
        outputPath.bufferedWriter().use { writer ->
            writer.appendLine(referencesCount.toString())
            writer.appendLine(resolvedReferencesCount.toString())
            writer.appendLine((referencesCount - resolvedReferencesCount).toString())
        }

        // restore undoes edits to tracked files and clean -fd removes untracked files and
        // directories, including any the patch created.
        git("restore", ".", repositoryRoot = repositoryPath)
        git("clean", "-fd", repositoryRoot = repositoryPath)
    }

    /**
     * Returns the total number of references lying in changed ranges and, as the second value, how
     * many of them count as resolved, summed over all files.
     */
    private suspend fun getNumberOfAllAndResolvedRefs(
        changedFilesToOffsets: List<Pair<Path, IntRange>>,
        referenceProvider: ReferenceProvider<Path, SyntaxNode>,
        resolveProvider: ResolveProvider<Path, SyntaxNode>,
        prePatchSymbolIndex: SymbolIndex<Path>,
    ): Pair<Int, Int> {
        // Groups ranges by file, keeping the order in which they appear within each file.
        val changedOffsetsByFile = changedFilesToOffsets.groupBy { it.first }
            .map { (file, fileWithOffsets) ->
                file to fileWithOffsets.map { it.second }
            }

        // Each file is handled on its own, so the range pointer starts at zero again for every
        // file.
        val countsPerFile = changedOffsetsByFile.map { (file, changedFilesToOffsets) ->
            // References come sorted by offset, so the index into the changed ranges only moves forward
            // (two pointer traversal): a reference reaching past the start of the current range without
            // lying inside it moves on to the next range, and a reference ending before the current
            // range lies in no changed range.
            var changedOffsetIndex = 0
            val referencesFromChangedLines = referenceProvider.collectReferences(file).toList()
                .filter { reference ->
                    val referenceOffset = reference.startOffset..reference.endOffset
                    // For example, with ranges 20..40 and 60..80, a reference at 10..14 ends
                    // before 20 and stops the loop unmatched. A reference at 35..50 is not inside
                    // 20..40, so the index moves on to 60..80 and stays there for later
                    // references.
                    while (changedOffsetIndex < changedFilesToOffsets.size) {
                        val charOffset = changedFilesToOffsets[changedOffsetIndex]
                        if (IntRange(referenceOffset.first.toInt(), referenceOffset.last.toInt()).inside(charOffset)) return@filter true
                        if (referenceOffset.last.toInt() < charOffset.first()) break
                        changedOffsetIndex++
                    }
                    false
                }
            // A reference counts as resolved only if it has text and the pre-patch index has a
            // definition for that text. In addition, the first result of the resolver must have
            // the same path and offset as the first index definition. When the resolver returns
            // nothing, the index match alone is enough.
            val numberOfResolvedRefs = referencesFromChangedLines.count { reference ->
                val text = referenceProvider.text(file, reference) ?: return@count false
                val definitions = prePatchSymbolIndex.getDefinitions(text).firstOrNull() ?: return@count false
                val bothDefinitionAreEqual = resolveProvider.resolve(file, reference).firstOrNull()
                    ?.let { definitions.path == it.path && definitions.offset == it.offset } ?: true
                bothDefinitionAreEqual
            }
            referencesFromChangedLines.count() to numberOfResolvedRefs
        }

        // Adds up the per-file pairs into one total count and one resolved count.
        return Pair(
            countsPerFile.fold(0) { acc, cur -> acc + cur.first },
            countsPerFile.fold(0) { acc, cur -> acc + cur.second }
        )
    }
}
