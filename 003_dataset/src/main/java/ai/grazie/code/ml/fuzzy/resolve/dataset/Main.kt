/*
 * Builds a per-project dataset from a JSON-like config: it picks one of four pipelines by config
 * type, and the multi-project variants fan out into the single-project ones. Each single-project
 * run writes git repo info and the launch setup, then parses every matching source file into a
 * shared path-to-syntax-tree map. It then produces or reuses a function-calls file and finally
 * runs a resolver that reads that calls file and the map to write fuzzy definitions. The map must
 * be filled before the calls collector and the resolver are built, since both are handed the same
 * instance.
 */
package ai.grazie.code.ml.fuzzy.resolve.dataset

import ai.grazie.code.files.model.Language
import ai.grazie.code.ml.fuzzy.resolve.dataset.llm.LLMDummyResolver
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import java.io.File
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CancellationException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.io.path.extension
import kotlin.streams.asSequence
import kotlin.time.TimeSource
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.onEach

/**
 * Expects the config path as the first argument; with no arguments `error` throws
 * `IllegalStateException` before anything is loaded.
 */
suspend fun main(args: Array<String>) {
    val path = (args.firstOrNull() ?: error("No config file provided"))
    val config = Config.load(path)
    // The concrete config type alone decides whether one or many projects are handled and whether
    // the plain or the LLM resolver runs.
    when (config) {
        is ConfigSingle -> processProject(config)
        is ConfigMulti -> processMultipleProjects(config)
        is ConfigLLMSingle -> processProjectLLM(config)
        is ConfigLLMMulti -> processMultipleProjectsLLM(config)
    }
}

/**
 * Treats each direct subdirectory of `allProjectsRoot` as one project and runs `processProject` on
 * it in turn, so a failure in one project stops the loop for the rest.
 */
private suspend fun processMultipleProjects(config: ConfigMulti) {
    val allProjectsRoot = File(config.allProjectsRoot).takeIf { it.exists() && it.isDirectory }
        ?: error("No such directory: ${config.allProjectsRoot}")

    // A missing or non-directory definitions root becomes null rather than an error, which then
    // makes every project below take the skip branch.
    val ijDefinitionsRoot = config.ijDefinitionsRoot?.let { path ->
        File(path).takeIf { it.exists() && it.isDirectory }
    }
    val features = config.features.map { it.lowercase() }
    val languages = config.languages
    val minDefinitions = config.minDefinitions
    val maxDefinitions = config.maxDefinitions

    val projectRoots = allProjectsRoot.listFiles().filter { it.isDirectory }
    for (projectRoot in projectRoots) {
        val projectName = projectRoot.name
        // A project is kept only when its folder under the definitions root has exactly one
        // subdirectory named by 40 hex digits; zero or two such directories give null from
        // `singleOrNull`.
        val revisionDirectory = ijDefinitionsRoot?.let { directoryRoot ->
            directoryRoot.resolve(projectName)
                .listFiles()
                ?.filter { file ->
                    file.isDirectory && file.name.matches(Regex("^[a-fA-F0-9]{40}$"))
                }
                ?.singleOrNull()
        } ?: run {
            println("No revision directory found for project $projectName, continue without")
            // Despite the message, `continue` skips the whole project here, so no output is
            // produced for it.
            continue
        }

        // Output lands inside the revision directory, so each project's results sit next to its
        // definitions file.
        val outputDirectory = revisionDirectory.resolve(config.outputDirectory)
        // `singleOrNull` with a predicate also yields null when two files match the suffix, and
        // the project then runs without definitions.
        val ijDefinitionsFile = revisionDirectory.listFiles()
            ?.singleOrNull { it.name.endsWith("ij_definitions.jsonl") }
            ?.let { File(it.path) }
        if (ijDefinitionsFile == null) {
            println("No ij_definitions.jsonl file found, continue without")
        }

        // Features were lowercased above, and `processProject` lowercases them again, so the
        // result is the same either way.
        val singleConfig = ConfigSingle(
            projectRoot = projectRoot.absolutePath,
            ijDefinitionsFile = ijDefinitionsFile?.absolutePath,
            outputDirectory = outputDirectory.absolutePath,
            languages = languages,
            features = features,
            minDefinitions = minDefinitions,
            maxDefinitions = maxDefinitions,
            labeledOnly = config.labeledOnly,
            useDefaultValues = config.useDefaultValues,
        )
        processProject(singleConfig)
        println()
    }
}

/**
 * The order matters: repo info and the launch setup are written first, then parsing fills the
 * cache that both the calls collector and `DummyResolver` read.
 */
private suspend fun processProject(config: ConfigSingle) {
    val projectRoot = File(config.projectRoot)
        .takeIf { it.exists() && it.isDirectory }
        ?: error("No such directory: ${config.projectRoot}")
    val projectName = projectRoot.name
    // Unrecognised language names are mapped by `findByNameOrUnknown` instead of failing, so a
    // typo only shrinks the set of parsed extensions.
    val languages = config.languages.map { Language.findByNameOrUnknown(it) }
    val minDefinitions = config.minDefinitions
    val maxDefinitions = config.maxDefinitions
    val features = config.features.map { it.lowercase() }.toSet()

    val functionCallsFile =
        config.getFunctionCallsFile(projectName).also { it.parentFile.mkdirs() }
    val fuzzyDefinitionsFile = config.getFuzzyDefinitionsFile(projectName)
    val repoInfoFile = config.getRepoInfoFile()
    val launchSetupFile = config.launchSetupFile
    // An empty string is treated like null, so a blank config entry disables the definitions file
    // instead of pointing at the current directory.
    val ijDefinitionsFile = config.ijDefinitionsFile?.takeIf { it.isNotEmpty() }?.let { File(it) }

    // Stops the run when the project is not a readable git repository, before any parsing work is
    // spent.
    val gitRepoInfo = GitRepoInfo.get(projectRoot) ?: error("Cannot get git repo info")
    println("Working with repository: $gitRepoInfo")
    repoInfoFile.writeText(jsonSerializer.encodeToString(GitRepoInfo.serializer(), gitRepoInfo))
    println("Repo info has been saved to ${repoInfoFile.path}")

    val launchSetup = LaunchSetup(minDefinitions, maxDefinitions, features)
    println("Launch setup: $launchSetup")
    launchSetupFile.writeText(jsonSerializer.encodeToString(LaunchSetup.serializer(), launchSetup))
    println("Launch setup has been saved to ${launchSetupFile.path}")

    println("Start processing project $projectName: $projectRoot")

    println("Warming up the AST cache")
    // One concurrent map is shared by the parser and the consumers below; parsing may store
    // entries from several coroutines at once.
    val fileToAstCache = ConcurrentHashMap<Path, SyntaxNode>()
    // Extensions are the union over all languages, for example two languages with overlapping
    // extensions parse each shared extension only once.
    val extensions = languages.flatMap { DummyResolver.getExtensions(it) }.toSet()

    parseAllFiles(projectRoot.toPath(), projectName, fileToAstCache, extensions)

    // An existing calls file is reused as-is, so delete it to force recollection after changing
    // languages or sources.
    if (functionCallsFile.exists()) {
        println("Found function calls $functionCallsFile")
    } else {
        val callsCollector = CallsCollector(
            fileToAstCache,
            projectRoot,
            projectName,
            languages,
            functionCallsFile,
        )
        callsCollector.run()
        println("Calls have been saved to $functionCallsFile")
        System.out.flush()
    }

    // Receives the same cache, so files left out of it by an early stop in parsing are missing
    // from the cache the resolver sees.
    val resolver = DummyResolver(
        fileToAstCache,
        projectRoot.toPath(),
        projectName,
        languages,
        functionCallsFile.toPath(),
        fuzzyDefinitionsFile.toPath(),
        ijDefinitionsFile?.toPath(),
        minDefinitions,
        maxDefinitions,
        config.labeledOnly,
        config.useDefaultValues,
        config.maxFileDepth,
        config.maxFilesProcessed,
    )

    resolver.run()
    println("Fuzzy definitions have been saved to $fuzzyDefinitionsFile")
}

/**
 * Mirrors `processMultipleProjects` with the same skip rules, but also forwards the snippet-size
 * and file-limit settings to the LLM single-project config.
 */
private suspend fun processMultipleProjectsLLM(config: ConfigLLMMulti) {
    val allProjectsRoot = File(config.allProjectsRoot).takeIf { it.exists() && it.isDirectory }
        ?: error("No such directory: ${config.allProjectsRoot}")

    val ijDefinitionsRoot = config.ijDefinitionsRoot?.let { path ->
        File(path).takeIf { it.exists() && it.isDirectory }
    }
    val languages = config.languages
    val minDefinitions = config.minDefinitions
    val maxDefinitions = config.maxDefinitions

    val projectRoots = allProjectsRoot.listFiles().filter { it.isDirectory }
    for (projectRoot in projectRoots) {
        val projectName = projectRoot.name
        val revisionDirectory = ijDefinitionsRoot?.let { directoryRoot ->
            directoryRoot.resolve(projectName)
                .listFiles()
                ?.filter { file ->
                    file.isDirectory && file.name.matches(Regex("^[a-fA-F0-9]{40}$"))
                }
                ?.singleOrNull()
        } ?: run {
            println("No revision directory found for project $projectName, continue without")
            continue
        }

        val outputDirectory = revisionDirectory.resolve(config.outputDirectory)
        val ijDefinitionsFile = revisionDirectory.listFiles()
            ?.singleOrNull { it.name.endsWith("ij_definitions.jsonl") }
            ?.let { File(it.path) }
        if (ijDefinitionsFile == null) {
            println("No ij_definitions.jsonl file found, continue without")
        }

        val singleConfig = ConfigLLMSingle(
            projectRoot = projectRoot.absolutePath,
            ijDefinitionsFile = ijDefinitionsFile?.absolutePath,
            outputDirectory = outputDirectory.absolutePath,
            languages = languages,
            minDefinitions = minDefinitions,
            maxDefinitions = maxDefinitions,
            labeledOnly = config.labeledOnly,
            useDefaultValues = config.useDefaultValues,
            maxFileDepth = config.maxFileDepth,
            maxFilesProcessed = config.maxFilesProcessed,
            usageSnippetSize = config.usageSnippetSize,
            definitionSnippetSize = config.definitionSnippetSize,
            returnSnippetSize = config.returnSnippetSize,
        )
        processProjectLLM(singleConfig)
        println()
    }
}

/**
 * Same sequence as `processProject`, but feature filtering is not configurable here and the final
 * step uses `LLMDummyResolver`.
 */
suspend fun processProjectLLM(config: ConfigLLMSingle) {
    val projectRoot = File(config.projectRoot)
        .takeIf { it.exists() && it.isDirectory }
        ?: error("No such directory: ${config.projectRoot}")
    val projectName = projectRoot.name
    val languages = config.languages.map { Language.findByNameOrUnknown(it) }
    val minDefinitions = config.minDefinitions
    val maxDefinitions = config.maxDefinitions

    val functionCallsFile =
        config.getFunctionCallsFile(projectName).also { it.parentFile.mkdirs() }
    val fuzzyDefinitionsFile = config.getFuzzyDefinitionsFile(projectName)
    val repoInfoFile = config.repoInfoFile
    val launchSetupFile = config.launchSetupFile
    val ijDefinitionsFile = config.ijDefinitionsFile?.takeIf { it.isNotEmpty() }?.let { File(it) }

    val gitRepoInfo = GitRepoInfo.get(projectRoot) ?: error("Cannot get git repo info")
    println("Working with repository: $gitRepoInfo")
    repoInfoFile.writeText(jsonSerializer.encodeToString(GitRepoInfo.serializer(), gitRepoInfo))
    println("Repo info has been saved to ${repoInfoFile.path}")

    // Features are recorded as an empty set, so the saved launch setup for this path never lists
    // any.
    val launchSetup = LaunchSetup(
        minDefinitions,
        maxDefinitions,
        emptySet(),
    )
    println("Launch setup: $launchSetup")
    launchSetupFile.writeText(jsonSerializer.encodeToString(LaunchSetup.serializer(), launchSetup))
    println("Launch setup has been saved to ${launchSetupFile.path}")

    println("Start processing project $projectName: $projectRoot")

    println("Warming up the AST cache")
    val fileToAstCache = ConcurrentHashMap<Path, SyntaxNode>()
    val extensions = languages.flatMap { DummyResolver.getExtensions(it) }.toSet()

    parseAllFiles(projectRoot.toPath(), projectName, fileToAstCache, extensions)

    if (functionCallsFile.exists()) {
        println("Found function calls $functionCallsFile")
    } else {
        val callsCollector = CallsCollector(
            fileToAstCache,
            projectRoot,
            projectName,
            languages,
            functionCallsFile,
        )
        callsCollector.run()
        println("Calls have been saved to $functionCallsFile")
        System.out.flush()
    }

    // `maxFileDepth` and `maxFilesProcessed` are not passed on to this resolver, unlike
    // `DummyResolver`.
    val resolver = LLMDummyResolver(
        fileToAstCache,
        projectRoot.toPath(),
        projectName,
        languages,
        functionCallsFile.toPath(),
        fuzzyDefinitionsFile.toPath(),
        ijDefinitionsFile?.toPath(),
        minDefinitions,
        maxDefinitions,
        config.labeledOnly,
        config.useDefaultValues,
        config.usageSnippetSize,
        config.definitionSnippetSize,
        config.returnSnippetSize,
    )

    resolver.run()
    println("Fuzzy definitions have been saved to $fuzzyDefinitionsFile")
}

/**
 * `flatMapMerge` is a preview API, hence the opt-in; it runs the per-file transforms concurrently
 * up to the library's default concurrency.
 */
@OptIn(FlowPreview::class)
private suspend fun parseAllFiles(
    projectRoot: Path,
    projectName: String,
    fileToAstCache: ConcurrentHashMap<Path, SyntaxNode>,
    fileExtensionsToParse: Set<String>,
) {
    val runtime = Runtime.getRuntime()
    val mark = TimeSource.Monotonic.markNow()
    val parsedFileCount = AtomicInteger(0)
    // Cancellation flag shared by the parsing stages
    val isCancelled = AtomicReference<Boolean?>(false)

    // Coroutine cancellation raised inside the flow is caught below, so timing is still printed
    // and the caller continues with whatever the cache holds.
    try {
        withContext(Dispatchers.IO) {
            // Walks the tree on the IO dispatcher, keeps regular files whose extension (without
            // the dot) is in the set, and then feeds them through three stages; `isCancelled` is
            // shared by the transform and per-item stages, and the per-item stage also gets the
            // cache, the counter and the runtime.
            Files.walk(projectRoot)
                .filter { path ->
                    Files.isRegularFile(path)
                }
                .filter { path ->
                    fileExtensionsToParse.contains(path.extension)
                }
                .map { path ->
                    path.toFile()
                }
                .asSequence()
                .asFlow()
                .flatMapMerge(transform = MainParseAllFilesParsingTimeClosure1x1x4(isCancelled))
                .onEach(MainParseAllFilesParsingTimeClosure1x1x5(fileToAstCache, parsedFileCount, isCancelled, runtime))
                .catch(MainParseAllFilesParsingTimeClosure1x1x6())
                .collect()
        }
    } catch (e: CancellationException) {
        // Reports the counter at the moment of stopping; its value depends on how many items
        // reached the per-item stage.
        println("Preparsed only ${parsedFileCount.get()} files because of high memory usage")
    }

    // Measured on a monotonic clock, so the figure covers walking, parsing and any early stop.
    val parsingTime = mark.elapsedNow()
    println("Parsing took $parsingTime for $projectName")
}

/**
 * Compares used heap with the JVM's maximum heap rather than the currently reserved heap.
 */
internal fun isMemoryUsageHigh(runtime: Runtime): Boolean {
    val usedMemory = runtime.totalMemory() - runtime.freeMemory()
    val usedPercent = usedMemory.toDouble() / runtime.maxMemory()
    // For example, total 900 MB, free 100 MB and max 1000 MB give 800/1000 = 0.8, which is not
    // above the limit; one more used megabyte makes it true.
    return usedPercent > 0.8
}
