package ai.grazie.code.features.terminal.utils

import ai.grazie.code.exec.model.TerminalHistoryProvider
import ai.grazie.model.task.library.terminal.TerminalHistory

/**
 * Output length from which command output gets trimmed
 */
private const val MAX: Int = 512

/**
 * Number of characters kept from each end of a trimmed output, half of [MAX]
 */
private const val CHUNK: Int = MAX / 2

/**
 * Each entry fills exactly one of output or error, chosen by isError; the other stays empty.
 */
internal fun TerminalHistoryProvider.historyForTasks(maxEntries: Int): Array<TerminalHistory.HistoryEntry> = history(maxEntries).map { entry ->
  val text = trimOutputIfNecessary(entry.output)

  TerminalHistory.HistoryEntry(
    command = entry.command,
    output = when (entry.isError) {
      true -> ""
      else -> text
    },
    error = when (entry.isError) {
      true -> text
      else -> ""
    },
    exitCode = entry.code
  )
}.toTypedArray()

/**
 * Outputs of 512 characters or more keep 256 from each end around a marker, so 1000 characters
 * become 256 + 7 + 256 = 519.
 */
private fun trimOutputIfNecessary(text: String): String = when {
  text.length < MAX -> text
  else -> text.take(CHUNK) + "\n[...]\n" + text.takeLast(CHUNK)
}
