/*
 * Builds a repo map for the project directory named on the command line, then reads standard input
 * line by line and turns each line into a query against that one map. A subclass supplies the map
 * through buildRepoMap, which run calls once inside a blocking coroutine scope before any command
 * is read. Each line is split on single spaces and its first token picks the command.
 * parseRootAndLimit decodes the optional path and limit shared by the node and importance
 * commands, and a first token that matches no command is ignored without output.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.insight.model.SourcePosition
import ai.jetbrains.code.features.repomap.RepoMap
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import java.nio.file.Files
import java.nio.file.Path
import kotlin.io.path.Path
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

abstract class RepoMapCommand(name: String) : CliktCommand(name = name) {

    /**
     * Validated by the argument parser as an existing, readable directory; used as the root
     * whenever a command gives no path.
     */
    protected val project: Path by argument("project", help = "Path to a project")
        .path(mustExist = true, canBeFile = false, mustBeReadable = true)

    /**
     * Builds the [RepoMap] that the interactive commands below work on.
     */
    abstract suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *>

    /**
     * runBlocking keeps run from returning until the input loop ends and every child coroutine
     * launched in this scope has completed.
     */
    override fun run(): Unit = runBlocking {
        val mark = TimeSource.Monotonic.markNow()

        // The runBlocking scope is passed in, so coroutines the builder launches become children
        // of run's scope.
        val repoMap = buildRepoMap(this)

        launch(block = RepoMapCommandRunRepoMapClosure1x1x1x1(repoMap))

        // The reported time runs from mark through buildRepoMap and the launch call only, not
        // through completion of the launched coroutine.
        println("RepoMap has been provided in ${mark.elapsedNow()}")

        val help = "Usage:\n" +
                "  nodes [<path|limit>]: prints RepoMap's nodes and their score\n" +
                "    * path (optional) is used as a filter -- only the passed path's recursive children are printed\n" +
                "    * limit (optional) - maximum number of nodes to display\n" +
                "    * can be used as: nodes, nodes <path>, nodes <limit>, nodes <path> <limit>\n" +
                "  nodes-edges [<path|limit>]: prints entire RepoMap\n" +
                "    * path (optional) is used as a filter -- only the passed path's recursive children are printed\n" +
                "    * limit (optional) - maximum number of nodes to display\n" +
                "    * can be used as: nodes-edges, nodes-edges <path>, nodes-edges <limit>, nodes-edges <path> <limit>\n" +
                "  most-important <path> [<limit>]: prints the most important files inside the passed directory or for the passed file\n" +
                "    * path (required) - directory or file to analyze\n" +
                "    * limit (optional) - maximum number of files to display (default: 10)\n" +
                "  most-important-rec <path> [<limit>]: prints the most important files inside the passed directory including all its subdirectories\n" +
                "    * path (required) - directory to analyze\n" +
                "    * limit (optional) - maximum number of files to display (default: 10)\n" +
                "  relevant <limit> [<personalization>]: prints the most relevant files to the given personalization string\n" +
                "    * limit (required) - maximum number of files to display\n" +
                "    * personalization (optional) - string to personalize the most relevant files with, e.g. \"repo map\"\n" +
                "  similar-places <path> <offset>: finds similar places in the codebase to the given file at the specified offset\n" +
                "    * path (required) - file to analyze\n" +
                "    * offset (required) - position in the file (character offset)\n" +
                "  help: prints this help message\n" +
                "  exit: exits the program"
        println(help)
        // useLines closes the reader when input ends or when "exit" breaks out of the loop.
        System.`in`.bufferedReader().useLines { lines: Sequence<String> ->
            for (line in lines) {
                // Splitting on single spaces keeps empty tokens: "nodes  10" gives ["nodes", "",
                // "10"], which parseRootAndLimit reads as path "" with limit 10.
                val tokens = line.split(' ')

                // split always returns at least one element, so first() cannot throw; a blank line
                // yields "" and matches no branch.
                when (tokens.first()) {
                    "nodes" -> {
                        val (path, limit) = parseRootAndLimit(tokens)
                        // The boolean passed here is the only difference from nodes-edges; a null
                        // path falls back to project.
                        repoMap.dumpGraph(path ?: project, true, limit, System.out)
                    }

                    "nodes-edges" -> {
                        val (path, limit) = parseRootAndLimit(tokens)
                        repoMap.dumpGraph(path ?: project, false, limit, System.out)
                    }

                    "most-important" -> {
                        val (maybePath, maybeLimit) = parseRootAndLimit(tokens)

                        // Prints an error when no path token is given, and also for
                        // "most-important 5", because parseRootAndLimit treats a leading integer
                        // as the limit and returns a null path.
                        if (maybePath == null) {
                            println("Error: most-important command requires a path")
                            continue
                        }
                        val path = maybePath
                        // A limit is optional here and defaults to 10.
                        val limit = maybeLimit ?: 10

                        // A path that is not a directory, including one that does not exist, takes
                        // the single-file branch.
                        if (Files.isDirectory(path)) {
                            val scores = repoMap.getScores()
                            repoMap.getMostImportantFiles(path, limit, false).printPaths(scores)
                        } else {
                            val scores = repoMap.getScores()
                            repoMap.getImportantFilesFor(path, limit).printPaths(scores)
                        }
                    }

                    "most-important-rec" -> {
                        val (maybePath, maybeLimit) = parseRootAndLimit(tokens)

                        if (maybePath == null) {
                            println("Error: most-important-rec command requires a path")
                            continue
                        }
                        val path = maybePath
                        val limit = maybeLimit ?: 10

                        // Same as most-important but with the recursive flag set; any path that is
                        // not a directory, missing ones included, only prints a message.
                        if (Files.isDirectory(path)) {
                            val scores = repoMap.getScores()
                            repoMap.getMostImportantFiles(path, limit, true).printPaths(scores)
                        } else {
                            println("Files are not supported")
                        }
                    }

                    "relevant" -> {
                        // Extract the rest of the line after "relevant "
                        val args = line.substringAfter("relevant ").trim()

                        // The first argument should be the limit (required)
                        val limitStr = args.substringBefore(' ')
                        // For a bare "relevant", substringAfter finds no "relevant " and returns
                        // the whole line, so limitStr is "relevant" and the error branch runs. For
                        // "relevant 5 repo map", limitStr is "5".
                        val limit = limitStr.toIntOrNull()

                        if (limit != null) {
                            // Extract the personalization string if it exists
                            val personalizationTags = if (args.isNotEmpty() && args.contains(' ')) {
                                // Empty tokens from repeated spaces are dropped and the set
                                // removes duplicates: "5 repo  map repo" gives {"repo", "map"}.
                                args.substringAfter(' ').split(' ').filter { it.isNotEmpty() }.toSet()
                            } else {
                                emptySet()
                            }

                            // Always rooted at project, unlike nodes, which accepts a path filter.
                            repoMap.dumpGraph(project, true, limit, System.out, personalizationTags)
                        } else {
                            println("Error: relevant command requires a limit as first argument")
                        }
                    }

                    "similar-places" -> {
                        // Only the token count is checked; tokens after the offset are ignored.
                        if (tokens.size < 3) {
                            println("Error: similar-places command requires a path and an offset")
                            println("Usage: similar-places <path> <offset>")
                            continue
                        }

                        // The path is not checked for existence before the search.
                        val path = Path(tokens[1])
                        val offset = tokens[2].toIntOrNull()

                        if (offset == null) {
                            println("Error: offset must be an integer")
                            continue
                        }

                        // A nested runBlocking holds the input loop until the search result is
                        // available.
                        val similarPlaces: List<SourcePosition<Path>> =
                            runBlocking(block = RepoMapCommandRunSimilarPlacesClosure1x1x1x1(repoMap, path, offset))

                        println("Found ${similarPlaces.size} similar places:")
                        // Positions are numbered from one in the output, in the order the search
                        // returned them.
                        similarPlaces.forEachIndexed { index, position ->
                            println("${index + 1}. ${position.path} at offset ${position.offset}")
                            // Each position gets its own blocking call, so positions are handled
                            // one after another.
                            runBlocking(block = RepoMapCommandRunClosure1x1x1x1x1(position))
                        }
                    }

                    "help" -> println(help)

                    "exit" -> break
                }


            }
        }
    }

    /**
     * Only the first two arguments are read, and a leading integer always wins: "nodes 10 src"
     * yields limit 10 with a null path, so src is ignored. A directory whose name is an integer
     * therefore cannot be passed as the path, and "nodes src x" yields path src with no limit.
     */
    private fun parseRootAndLimit(tokens: List<String>): Pair<Path?, Int?> {
        val arg1 = tokens.getOrNull(1)
        val arg2 = tokens.getOrNull(2)

        val intOrNull1 = arg1?.toIntOrNull()
        val intOrNull2 = arg2?.toIntOrNull()

        return when {
            // either there is only a second argument which is an integer ("nodes 10", arg1="10", arg2=null)
            intOrNull1 != null ->
                Pair(null, intOrNull1)

            // or we have a path and a limit ("nodes test 10", arg1="test", arg2="10")
            arg1 != null && intOrNull2 != null ->
                Pair(Path(arg1), intOrNull2)

            // or we have only a path ("nodes test")
            arg1 != null ->
                Pair(Path(arg1), null)

            else -> Pair(null, null)
        }
    }

    /**
     * Paths missing from scores print as 0.0000; "%.4f" formats with the default locale, so the
     * decimal separator depends on it.
     */
    private fun List<Path>.printPaths(scores: Map<Path, Double>) {
        forEach { path ->
            val score = scores.getOrDefault(path, 0.0)
            val formattedScore = "%.4f".format(score)
            println("Node: $path (PageRank: $formattedScore)")
        }
    }
}
