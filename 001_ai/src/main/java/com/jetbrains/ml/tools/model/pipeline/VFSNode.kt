/*
 * Models a read-only directory tree held in memory, where each file keeps its full bytes.
 * fromZipInputStream builds the tree from a zip stream in one pass, creating parent directories as
 * entry paths require them. Callers then navigate it by name: getFile and getDirectory throw
 * FileNotFoundException when the name is missing or has the wrong kind, getDirectoryOrNull returns
 * null when the name is missing, and follow walks a multi-element path.
 */
package com.jetbrains.ml.tools.model.pipeline

import java.io.ByteArrayInputStream
import java.io.FileNotFoundException
import java.nio.file.Path
import java.util.zip.ZipInputStream
import kotlin.io.path.name
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.decodeFromStream

sealed class VFSNode(val name: String) {
  class File(name: String, content: ByteArray) : VFSNode(name) {
    val content: ByteArray = content
    /**
     * Parsed on first access and cached; a malformed document throws at that point, not when the
     * tree is built.
     */
    val asJson: JsonElement by lazy {
      ByteArrayInputStream(content).use {
        Json.decodeFromStream(it)
      }
    }
  }

  class Directory(name: String, val children: MutableList<VFSNode> = mutableListOf()) : VFSNode(name) {
    operator fun get(name: String): VFSNode? {
      // Children are not deduplicated, so if two nodes share a name the earlier one wins.
      return children.find { it.name == name }
    }

    /**
     * @throws IllegalArgumentException if the [path] passes through a file
     * @throws FileNotFoundException if an element of the [path] does not exist
     */
    fun follow(path: Path): VFSNode {
      // An empty path returns this directory itself.
      var curNode: VFSNode = this
      for (pathElement in path) {
        // For the path a/b where a is a file, the first step succeeds and this check fails on the
        // second.
        require(curNode is Directory)
        curNode = curNode[pathElement.name]
                  ?: throw FileNotFoundException("When following the path $path, $pathElement does not exist")
      }
      return curNode
    }

    /**
     * @throws FileNotFoundException if the directory with [name] is not found
     */
    fun getDirectory(name: String): Directory {
      val node = get(name)
      when (node) {
        is Directory -> {
          return node
        }
        is File -> {
          throw FileNotFoundException("Not a directory: $name")
        }
        else -> {
          throw FileNotFoundException("Not found: $name")
        }
      }
    }

    /**
     * @throws FileNotFoundException if [name] refers to a file
     */
    fun getDirectoryOrNull(name: String): Directory? {
      val node = get(name)
      when (node) {
        is Directory -> {
          return node
        }
        is File -> {
          // A file with this name is an error, whereas a missing name means absent.
          throw FileNotFoundException("Not found: $name")
        }
        else -> {
          return null
        }
      }
    }

    /**
     * @throws FileNotFoundException if the file with [name] is not found
     */
    fun getFile(name: String): File {
      val node = get(name)
      when (node) {
        is File -> {
          return node
        }
        is Directory -> {
          throw FileNotFoundException("Not a directory: $name")
        }
        else -> {
          throw FileNotFoundException("Not found: $name, available: ${children}")
        }
      }
    }
  }

  companion object {
    fun fromZipInputStream(zipInputStream: ZipInputStream): Directory {
      val rootVirtualDirectory = Directory("/")
      var zipEntry = zipInputStream.nextEntry
      while (zipEntry != null) {
        val entryName = zipEntry.name
        // Empty segments are removed, so "a//b/" and "/a/b" both give [a, b].
        val pathElements = entryName.split("/").filter(String::isNotEmpty)
        var parent = rootVirtualDirectory
        for (pathElement in pathElements.dropLast(1)) {
          // Only directories are matched, so a file with the same name does not block creating a
          // directory beside it.
          var newParent = parent.children.filterIsInstance<Directory>().find { it.name == pathElement }
          if (newParent == null) {
            newParent = Directory(pathElement)
            parent.children.add(newParent)
          }
          parent = newParent
        }
        // A directory entry such as "dir/" only creates its parents; "dir" itself appears once an
        // entry inside it does, so an empty directory yields no node.
        if (!zipEntry.isDirectory) {
          // readBytes reads only up to the end of the current entry.
          val fileContent = zipInputStream.readBytes()
          parent.children.add(File(pathElements.last(), fileContent))
        }
        zipInputStream.closeEntry()
        zipEntry = zipInputStream.nextEntry
      }

      return rootVirtualDirectory
    }
  }
}
