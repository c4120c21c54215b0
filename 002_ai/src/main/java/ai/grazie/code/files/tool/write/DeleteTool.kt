/*
 * Deletes one file-system path through a read-write provider and reports what was removed.
 * `execute` resolves the path string and checks that it exists and has a parent. It then takes a
 * snapshot of the entry and deletes the path rebuilt from its parent and name. `Result` wraps that
 * snapshot and renders it as XML or Markdown, with Markdown as its string form. The companion's
 * descriptor holds the tool name, its description and the single required `path` parameter.
 */
package ai.grazie.code.files.tool.write

import ai.jetbrains.code.prompt.concepts.file.FileSystemEntry
import ai.jetbrains.code.prompt.concepts.file.prompt.entry
import ai.solromex.agents.core.tools.Tool
import ai.solromex.agents.core.tools.ToolArgs
import ai.solromex.agents.core.tools.ToolDescriptor
import ai.solromex.agents.core.tools.ToolParameterDescriptor
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.agents.core.tools.ToolResult
import ai.solromex.agents.core.tools.validate
import ai.solromex.agents.core.tools.validateNotNull
import ai.solromex.prompt.markdown.markdown
import ai.solromex.prompt.xml.xml
import ai.solromex.rag.base.files.FileSystemProvider
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable

/**
 * Generic over the provider's own path type, so every lookup, existence check and deletion goes
 * through `fs` and never touches paths directly.
 */
class DeleteTool<Path>(private val fs: FileSystemProvider.ReadWrite<Path>) : Tool<DeleteTool.Args, DeleteTool.Result>() {

  @Serializable
  data class Args(
    val path: String,
  ) : ToolArgs

  @Serializable
  data class Result(
    val entry: FileSystemEntry,
  ) : ToolResult.JSONSerializable<Result> {
    /**
     * Points at the generated serializer so the result can be emitted as JSON.
     */
    override val serializer: KSerializer<Result> get() = Result.serializer()

    fun toXML(): String = xml {
      tag("deleted") {
        entry(entry)
      }
    }

    fun toMarkdown(): String = markdown {
      h2("Deleted")
      entry(entry)
    }

    /**
     * Both string forms resolve to the Markdown rendering, so printing a result gives the
     * "Deleted" heading plus the entry.
     */
    override fun toStringDefault() = toMarkdown()
    override fun toString() = toStringDefault()
  }

  override val argsSerializer = Args.serializer()

  /**
   * Each instance exposes the shared companion descriptor, so all instances advertise the same
   * name and parameter schema.
   */
  override val descriptor: ToolDescriptor = Companion.descriptor

  override suspend fun execute(args: Args): Result {
    val path: Path = fs.fromAbsolutePathString(args.path)

    // Fails before anything is touched when the resolved path is absent.
    validate(fs.exists(path)) { "Parent directory does not exist: ${args.path}" }

    // A path whose parent comes back null, such as a root, is rejected here, so nothing is
    // deleted.
    val parent: Path = validateNotNull(fs.parent(path)) { "Path ${args.path} has no parent directory" }
    val name: String = fs.name(path)

    // Captured before deletion so the result can describe what was removed
    val entry = validateNotNull(FileSystemEntry.of(path, fs)) {
      "File does not exist, so nothing to delete: ${args.path}"
    }

    // The deletion target is rebuilt from the parent and name obtained above rather than passing
    // `path` directly.
    fs.delete(fs.joinPath(parent, name))

    // The returned entry was captured before deletion, so it describes something that no longer
    // exists on disk.
    return Result(entry)
  }

  companion object {
    /**
     * This descriptor declares exactly one required string parameter, `path`, which matches the
     * single field of `Args`.
     */
    val descriptor = ToolDescriptor(
      name = "delete_path",
      description = markdown {
        +"Permanently deletes a file or directory from the file system at the specified path."
        +"This tool removes files or entire directory structures from disk without moving them to any trash/recycle bin."
        +"It should be used when you need to clean up temporary files, remove unwanted content, or clear space."
        +"The tool accepts an absolute file system path (e.g., '/project/temp/old_file.txt') to identify what to delete."
        +"When deleting directories, all contained files and subdirectories will be recursively removed."
        +"This operation is permanent and cannot be undone - deleted content cannot be recovered."
        +"This tool does NOT:"
        bulleted {
          item("Move files to a trash or recycle bin - deletion is immediate and permanent")
          item("Prompt for confirmation before deletion - it executes immediately")
          item("Create backups or archives of deleted content")
          item("Support selective deletion within directories - entire paths are removed")
        }
        +"Example scenarios for using this tool:"
        bulleted {
          item("Removing temporary files that are no longer needed")
          item("Deleting old project directories after migration")
          item("Cleaning up build artifacts or cache files")
          item("Removing configuration files that may conflict with new settings")
        }
        +"⚠️ WARNING: Use this tool with extreme caution. Deleted files cannot be recovered."
      },
      requiredParameters = listOf(
        ToolParameterDescriptor(
          name = "path",
          description = markdown {
            +"The absolute path of the file or directory to be permanently deleted."
            +"Must be a complete and valid path to an existing file or directory."
            +"Examples: \"/project/logs/old.log\" or \"/tmp/cache-directory\""
            +"If deleting a directory, all contents will be recursively removed."
            +"The path must exist or the operation will fail."
          },
          type = ToolParameterType.String,
        ),
      ),
    )
  }
}
