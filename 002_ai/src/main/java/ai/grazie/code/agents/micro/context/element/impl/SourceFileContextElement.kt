/*
 * Renders a window of one source file's lines as Markdown, under the user-provided source files
 * section. toMarkdown first checks that the path exists and is a file. It then reads the full
 * text, cuts it to the skip/take line window, wraps it in a file entry and emits it through the
 * file Markdown builder.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextSection
import ai.grazie.code.files.model.isFile
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.file
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider
import ai.solromex.rag.base.files.readText

class SourceFileContextElement<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val path: Path,
    private val skipLines: Int = 0,
    private val takeLines: Int = MAX_FILE_LINES,
) : WrenchAgentContextElement {
    override val section: WrenchAgentContextSection
        get() = UserProvidedSourceFilesContextSection

    override suspend fun toMarkdown(): String {
        // Either failed check throws IllegalArgumentException, which also aborts rendering of the
        // whole element list.
        require(fs.exists(path)) { "File $path does not exist" }
        require(fs.isFile(path)) { "File $path is not a file" }

        // With the defaults, the window starts at the first line and covers up to 1000 lines.
        val content = FileSystemEntry.File.Content.of(
            fs.readText(path),
            skipLines = skipLines,
            takeLines = takeLines,
        )

        val fileEntry = FileSystemEntry.File.of(path, content, fs)
            ?: error("File $path does not exist")

        return markdown {
            file(fileEntry)
        }
    }

    companion object {
        private const val MAX_FILE_LINES = 1000
    }
}
