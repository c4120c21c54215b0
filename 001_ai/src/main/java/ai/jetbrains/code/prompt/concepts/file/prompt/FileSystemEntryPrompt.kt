package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.grazie.code.files.model.FileSize
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.prompt.markdown.MarkdownContentBuilder
import ai.solromex.prompt.xml.XmlContentBuilder
import ai.solromex.rag.base.files.DocumentProvider

/**
 * Writes [entry]: a file with its content, a folder with the entries loaded in it.
 */
fun MarkdownContentBuilder.entry(entry: FileSystemEntry) {
    when (entry) {
        is FileSystemEntry.File -> file(entry)
        is FileSystemEntry.Folder -> directory(entry)
    }
}

/**
 * Writes the path and sizes of [file] on one line, then its content in code blocks, an excerpt's
 * snippets each under the lines it covers.
 */
fun MarkdownContentBuilder.file(file: FileSystemEntry.File) {
    line {
        code(file.path)
        // No parentheses appear when no size is known; otherwise the line reads like `a.kt` (120
        // bytes, 10 lines).
        if (file.size.isNotEmpty()) text(" (${file.size.joinToString { it.describe() }})")
    }
    when (val content = file.content) {
        // None writes only the path line.
        FileSystemEntry.File.Content.None -> Unit
        is FileSystemEntry.File.Content.Text -> codeblock(content.text, file.extension.orEmpty())
        is FileSystemEntry.File.Content.Excerpt -> content.snippets.forEach {
            +"Lines ${it.range.describe()}:"
            codeblock(it.text, file.extension.orEmpty())
        }
    }
}

/**
 * Writes the path of [folder], then its loaded entries as a nested list.
 */
fun MarkdownContentBuilder.directory(folder: FileSystemEntry.Folder) {
    line { code(folder.path + "/") }
    // Entries that are not loaded (null) write only the path, and the list is skipped.
    val entries = folder.entries ?: return
    bulleted {
        entries.forEach { item { entry(it) } }
    }
}

/**
 * Writes [entry] as a `file` tag holding its content or a `directory` tag holding its loaded
 * entries, each with the entry's path.
 */
fun XmlContentBuilder.entry(entry: FileSystemEntry) {
    when (entry) {
        is FileSystemEntry.File -> {
            // The path comes first, then one attribute per size in list order, e.g. path, bytes,
            // lines.
            val attributes = listOf("path" to entry.path) + entry.size.map { it.attribute() }
            when (val content = entry.content) {
                FileSystemEntry.File.Content.None -> tag("file", *attributes.toTypedArray())
                is FileSystemEntry.File.Content.Text -> tag("file", *attributes.toTypedArray()) { +content.text }
                is FileSystemEntry.File.Content.Excerpt -> tag("file", *attributes.toTypedArray()) {
                    content.snippets.forEach { tag("snippet", "lines" to it.range.describe()) { +it.text } }
                }
            }
        }
        is FileSystemEntry.Folder -> {
            val entries = entry.entries
            // Without loaded entries, the directory tag has no body.
            if (entries == null) tag("directory", "path" to entry.path)
            else tag("directory", "path" to entry.path) { entries.forEach { entry(it) } }
        }
    }
}

/**
 * Gives the same output as entry, matching the file and directory calls of the Markdown builder.
 */
fun XmlContentBuilder.file(file: FileSystemEntry.File) = entry(file)

fun XmlContentBuilder.directory(folder: FileSystemEntry.Folder) = entry(folder)

private fun FileSize.describe(): String = when (this) {
    is FileSize.Bytes -> "$bytes bytes"
    is FileSize.Lines -> "$lines lines"
}

private fun FileSize.attribute(): Pair<String, String> = when (this) {
    is FileSize.Bytes -> "bytes" to bytes.toString()
    is FileSize.Lines -> "lines" to lines.toString()
}

/**
 * The lines of the range counted from 1, both ends included; an end at the start of a line does
 * not count that line.
 */
private fun DocumentProvider.DocumentRange.describe(): String {
    val last = if (end.column == 0 && end.line > start.line) end.line else end.line + 1
    return "${start.line + 1}-$last"
}
