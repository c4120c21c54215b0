/*
 * Builds a repo map of the given project from all code references, then prints the ten files most
 * relevant to the given personalization tags. A single regex skips Java and Kotlin ignored paths
 * while the workspace snapshot is built. The map is then built inside the runBlocking scope. Its
 * freeze is launched in that same scope, so run returns only after the freeze finishes.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.references.buildRepoMapOnAllReferences
import com.github.ajalt.clikt.core.CliktCommand
import com.github.ajalt.clikt.parameters.arguments.argument
import com.github.ajalt.clikt.parameters.types.path
import kotlin.time.measureTimedValue
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class RepoMapOnAllReferencesEvalCommand : CliktCommand(name = "repomap-on-references-eval") {
  private val project by argument("project", help = "Path to a project").path(
    mustExist = true,
    canBeFile = false,
    mustBeReadable = true
  )
  private val personalization by argument("personalization", help = "Personalization tags")

  override fun run(): Unit = runBlocking {
    println("Building a RepoMap on all references for $project. Supported languages: Java, Kotlin, Python, JavaScript, TypeScript")
    // The measured time covers snapshot and map building but not the freeze, which only starts as
    // a launched coroutine.
    val (repoMap, time) = measureTimedValue {
      val pathsToIgnore =
        Regex(listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(" + it.pattern + ")" })
      val workspace = buildWorkspaceSnapshot(project, pathsToIgnore)
      // Freeze the map in the background while the result is used
      buildRepoMapOnAllReferences(workspace, this).also { launch { it.freeze() } }
    }
    println("RepoMap is ready in $time")
    println("Top 10 most relevant files to the personalization \"$personalization\"")
    // Tags are split on single spaces and deduplicated by the set, so "ui ui test" becomes {ui,
    // test}.
    repoMap.dumpGraph(null, true, 10, System.out, personalization.split(' ').toSet())
  }
}
