/*
 * Supplies the repo-map build step for a RepoMapCommand, linking files through their imports. It
 * builds a workspace snapshot of the inherited project path, skipping Java and Kotlin ignored
 * paths. It then reads how imports are resolved from an option and hands the snapshot and
 * coroutine scope to buildRepoMapOnImports.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.java.cli.completion.context.javaPathsToIgnore
import ai.grazie.code.features.kotlin.cli.completion.context.kotlinPathsToIgnore
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.cli.buildWorkspaceSnapshot
import ai.jetbrains.code.features.repomap.cli.imports.ImportsMode
import ai.jetbrains.code.features.repomap.cli.imports.buildRepoMapOnImports
import com.github.ajalt.clikt.parameters.options.option
import java.nio.file.Path
import kotlinx.coroutines.CoroutineScope

// Command to build RepoMap on imports
class RepoMapOnImportsCommand : RepoMapCommand("repomap-on-imports") {
  private val importsMode by option("--imports-mode", help = "Imports resolution mode: search or symbol-index")

  override suspend fun buildRepoMap(cs: CoroutineScope): RepoMap<Path, *> {
    val pathsToIgnore = Regex(
      listOf(javaPathsToIgnore, kotlinPathsToIgnore).joinToString("|") { "(" + it.pattern + ")" }
    )
    val snapshot = buildWorkspaceSnapshot(project, pathsToIgnore)
    // Matching ignores case and a missing option means Search, so "Symbol-Index" selects
    // SymbolIndex. Any unrecognised value, such as "graph", falls back to Search without an error.
    val mode = when ((importsMode ?: "search").lowercase()) {
      "search" -> ImportsMode.Search
      "symbol", "symbolindex", "index", "symbol-index" -> ImportsMode.SymbolIndex
      else -> ImportsMode.Search
    }
    return buildRepoMapOnImports(
      projectPath = project,
      snapshot = snapshot,
      cs = cs,
      mode = mode
    )
  }
}
