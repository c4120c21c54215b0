/*
 * Builds a package-name index for Java and Kotlin sources and loads it back into a cache.
 * buildAndDumpTo runs build, which reads each file's package with a regex provider chosen by
 * language and inverts the file-to-package pairs into package-to-directories sets. dump then
 * writes these as one JSON line per package, with paths relative to a base directory. populate
 * reads those lines and resolves each stored path against its own base directory, so that base
 * should stand where the dump base now sits.
 */
package ai.grazie.code.features.jvm.completion

import ai.grazie.code.features.java.completion.context.providers.RegexJavaPackageProvider
import ai.grazie.code.features.kotlin.completion.context.providers.RegexKotlinPackageProvider
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMLanguageProvider
import ai.grazie.code.files.model.Language
import ai.grazie.utils.cache.SuspendableCache
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.chunked
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.fold
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.bufferedWriter
import kotlin.io.path.relativeTo
import kotlin.time.measureTimedValue

object JVMPackageIndexBuilder {
    internal val javaPackageProvider = RegexJavaPackageProvider<Path, Path>(JVMDocumentProvider)
    internal val kotlinPackageProvider = RegexKotlinPackageProvider<Path, Path>(JVMDocumentProvider)

    /**
     * Each line decodes to a map whose entries are put into the cache one by one; runBlocking
     * bridges the suspending put from this non-suspending function. A null indexPath leaves the
     * cache untouched.
     */
    fun SuspendableCache<String, List<Path>>.populate(resolvePathsFrom: Path, indexPath: Path?) {
        indexPath?.let { Files.newBufferedReader(it, Charsets.UTF_8) }?.useLines { lines ->
            lines.forEach { line ->
                Json.decodeFromString<Map<String, List<String>>>(line).forEach { (packageName, paths) ->
                    runBlocking {
                        // Stored paths are relative, resolve them against [resolvePathsFrom]
                        this@populate.put(packageName, paths.map { resolvePathsFrom.resolve(it) })
                    }
                }
            }
        }
    }

    /**
     * Builds an inverted index that maps a package name to a set of directories where the package might have been found.
     */
    private suspend fun build(
        files: Flow<Path>,
    ): Map<String, Set<Path>> {
        println("Start building forward 'file -> package name' index")

        val forwardIndex = measureTimedValue {
            // Files are grouped into chunks of 100, and flatMapMerge collects the chunk flows
            // concurrently, so pairs arrive out of file order. The fold keys by path, so a path
            // seen twice keeps its last package.
            files
                .chunked(100)
                .flatMapMerge { fileChunk ->
                    flow {
                        for (file in fileChunk) {
                            // Files of any other language, and files whose provider returns null,
                            // produce no pair.
                            val packageName = when (JVMLanguageProvider.language(file)) {
                                Language.Java -> javaPackageProvider.getPackageName(file)
                                Language.Kotlin, Language.KotlinScript -> kotlinPackageProvider.getPackageName(file)
                                else -> null
                            }

                            if (packageName != null) {
                                emit(file to packageName)
                            }
                        }
                    }
                }
                .fold(mutableMapOf<Path, String>()) { acc, (path: Path, packageName: String) ->
                    acc.apply { set(path, packageName) }
                }
        }
            .also { println("Forward index is built in ${it.duration}, size = ${it.value.size}") }
            .value

        println("Start building inverted 'package name -> directories' index")
        val invertedIndex = measureTimedValue {
            val result = mutableMapOf<String, MutableSet<Path>>()
            // Each file adds only its parent directory, and the set removes repeats: ten files in
            // src/a with package a yield the single entry a -> {src/a}.
            forwardIndex.forEach { (file, packageName) ->
                result.getOrPut(packageName) { linkedSetOf() }.add(file.parent)
            }
            result
        }
            .also { println("Inverted index is built in ${it.duration}, size = ${it.value.size}") }
            .value

        return invertedIndex
    }

    private fun dump(index: Map<String, Set<Path>>, outputPath: Path, makePathsRelativeTo: Path) {
        outputPath.bufferedWriter().use { writer ->
            index
                // Make paths relative to [makePathsRelativeTo] to make the index usable even after the directory is copied
                .mapValues { (_, paths) ->
                    paths.map { it.relativeTo(makePathsRelativeTo).toString() }
                }
                .forEach { pair ->
                    writer.append(Json.encodeToString(pair))
                    // The newline keeps one entry per line, which populate relies on when it reads
                    // with useLines.
                    writer.append('\n')
                }
        }
    }

    /**
     * Nothing is written until the whole flow has been collected and inverted.
     */
    suspend fun buildAndDumpTo(files: Flow<Path>, outputPath: Path, makePathsRelativeTo: Path) {
        val index = build(files)
        dump(index, outputPath, makePathsRelativeTo)
    }
}
