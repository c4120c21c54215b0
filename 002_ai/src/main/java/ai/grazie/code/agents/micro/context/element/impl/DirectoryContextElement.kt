/*
 * Renders a listing of one directory as Markdown, filed under the user-provided directories
 * section. The listing is read through a read-only file system provider, down to maxDepth levels.
 */
package ai.grazie.code.agents.micro.context.element.impl

import ai.grazie.code.agents.micro.context.element.WrenchAgentContextElement
import ai.grazie.code.agents.micro.context.element.WrenchAgentContextSection
import ai.grazie.code.files.tool.read.listDirectory
import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.directory
import ai.solromex.prompt.markdown.markdown
import ai.solromex.rag.base.files.FileSystemProvider

class DirectoryContextElement<Path>(
    private val fs: FileSystemProvider.ReadOnly<Path>,
    private val path: Path,
    private val maxDepth: Int = 1,
) : WrenchAgentContextElement {
    override val section: WrenchAgentContextSection
        get() = UserProvidedDirectoriesContextSection

    override suspend fun toMarkdown(): String {
        // If listDirectory returns anything other than a folder for this path, the cast throws
        // ClassCastException.
        val folder = listDirectory(path, fs, maxDepth) as FileSystemEntry.Folder
        return markdown {
            directory(folder)
        }
    }
}
