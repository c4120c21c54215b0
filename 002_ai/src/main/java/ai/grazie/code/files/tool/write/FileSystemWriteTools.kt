/*
 * Extension functions on a tool registry builder, each adding one tool built around a read-write
 * file system provider.
 */
package ai.grazie.code.files.tool.write

import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.rag.base.files.FileSystemProvider

object FileSystemWriteTools {
    fun <Path> ToolRegistry.Builder.mkdirs(fs: FileSystemProvider.ReadWrite<Path>) {
        this.tool(CreateFolderTool(fs))
    }

    fun <Path> ToolRegistry.Builder.delete(write: FileSystemProvider.ReadWrite<Path>) {
        this.tool(DeleteTool(write))
    }

    fun <Path> ToolRegistry.Builder.write(write: FileSystemProvider.ReadWrite<Path>) {
        this.tool(WriteFileTool(write))
    }

    fun <Path> ToolRegistry.Builder.move(fs: FileSystemProvider.ReadWrite<Path>) {
        this.tool(MoveTool(fs))
    }

    /**
     * Registers all four tools in the order mkdirs, delete, write, move, all sharing the one
     * provider passed in.
     */
    fun <Path> ToolRegistry.Builder.all(fs: FileSystemProvider.ReadWrite<Path>) {
        mkdirs(fs)
        delete(fs)
        write(fs)
        move(fs)
    }
}
