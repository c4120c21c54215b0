package ai.jetbrains.code.prompt.concepts.file.prompt

import ai.grazie.code.files.model.FileSize
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.solromex.prompt.markdown.MarkdownContentBuilder
import ai.solromex.prompt.text.TextContentBuilder
import ai.solromex.prompt.xml.XmlContentBuilder

/**
 * Writes [entry] for a model: a `file` or `folder` tag inside an XML builder, otherwise lines of text
 * (with code blocks for file content in a Markdown builder). Folders list their loaded entries.
 */
fun TextContentBuilder.entry(entry: FileSystemEntry) {
    when (entry) {
        is FileSystemEntry.File -> file(entry)
        is FileSystemEntry.Folder -> directory(entry)
    }
}

fun TextContentBuilder.file(file: FileSystemEntry.File) {
    val sizes = file.size.joinToString(", ") { sizeText(it) }
    if (this is XmlContentBuilder) {
        val attributes = linkedMapOf("path" to file.path, "size" to sizes)
        when (val content = file.content) {
            FileSystemEntry.File.Content.None -> tag("file", attributes)
            is FileSystemEntry.File.Content.Text -> tag("file", attributes) { +content.text }
            is FileSystemEntry.File.Content.Excerpt -> tag("file", attributes) {
                content.snippets.forEach { tag("snippet", "lines" to linesText(it)) { +it.text } }
            }
        }
        return
    }
    +"file: ${file.path} ($sizes)"
    when (val content = file.content) {
        FileSystemEntry.File.Content.None -> {}
        is FileSystemEntry.File.Content.Text -> block(content.text, file.extension)
        is FileSystemEntry.File.Content.Excerpt -> content.snippets.forEach {
            +"lines ${linesText(it)}:"
            block(it.text, file.extension)
        }
    }
}

fun TextContentBuilder.directory(folder: FileSystemEntry.Folder) {
    if (this is XmlContentBuilder) {
        val entries = folder.entries
        if (entries == null) tag("folder", "path" to folder.path)
        else tag("folder", "path" to folder.path) { entries.forEach { entry(it) } }
        return
    }
    +"folder: ${folder.path}"
    folder.entries?.forEach { child -> +TextContentBuilder().apply { entry(child) }.build().prependIndent("  ") }
}

private fun TextContentBuilder.block(text: String, language: String?) {
    if (this is MarkdownContentBuilder) codeblock(text, language ?: "") else +text
}

// Lines are shown 1-based, as editors count them.
private fun linesText(snippet: FileSystemEntry.File.Content.Excerpt.Snippet): String =
    "${snippet.range.start.line + 1}-${snippet.range.end.line + 1}"

private fun sizeText(size: FileSize): String = when (size) {
    is FileSize.Bytes -> "${size.bytes} bytes"
    is FileSize.Lines -> "${size.lines} lines"
}
