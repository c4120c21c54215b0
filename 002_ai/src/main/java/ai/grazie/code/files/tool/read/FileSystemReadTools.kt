/*
 * Registers tools for listing folders, reading files and checking whether a path exists on a
 * `ToolRegistry.Builder`, all reading from one provider.
 */
package ai.grazie.code.files.tool.read

import ai.solromex.agents.core.tools.ToolRegistry
import ai.solromex.rag.base.files.FileSystemProvider

public object FileSystemReadTools {
    /**
     * Passing a provider wrapped by `FileSystemIgnoreSandbox` limits all three tools to the paths
     * it exposes.
     */
    public fun <Path> ToolRegistry.Builder.all(fs: FileSystemProvider.ReadOnly<Path>) {
        list(fs)
        read(fs)
        exists(fs)
    }

    public fun <Path> ToolRegistry.Builder.read(fs: FileSystemProvider.ReadOnly<Path>) {
        tool(ReadFilesTool(fs))
    }

    public fun <Path> ToolRegistry.Builder.list(fs: FileSystemProvider.ReadOnly<Path>) {
        tool(ListFolderTool(fs))
    }

    public fun <Path> ToolRegistry.Builder.exists(fs: FileSystemProvider.ReadOnly<Path>) {
        tool(PathExistsTool(fs))
    }
}
