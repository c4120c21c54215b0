/*
 * Loads the "info" pipeline component by reading info.json from the component directory and
 * converting its top-level object into plain Kotlin values. The result is returned as an already
 * completed future.
 */
package com.jetbrains.ml.tools.model.pipeline

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject

object InfoComponent : ModelPipelineComponent<Map<String, Any?>>() {
  override val name: String = "info"

  override fun isVersionSupported(version: String): Boolean = version == "0"

  /**
   * The executor is not used, so the file is read and converted on the calling thread.
   */
  override fun load(
    executor: ExecutorService,
    metadata: JsonObject,
    componentDirectory: VFSNode.Directory,
  ): CompletableFuture<out Map<String, Any?>> = CompletableFuture.completedFuture(
    componentDirectory.getFile("info.json").asJson.jsonObject.toMap().mapValues { it.value.toSimpleValue() }
  )

  /**
   * Arrays become lists and objects become maps, both converted recursively. Primitives try Int,
   * then Double, then Boolean, and otherwise keep the string content.
   */
  private fun JsonElement.toSimpleValue(): Any? =
    when (this) {
      is JsonArray -> this.jsonArray.map { it.toSimpleValue() }
      is JsonObject -> this.entries.associate { it.key to it.value.toSimpleValue() }
      is JsonPrimitive -> this.intOrNull
        ?: this.doubleOrNull
        ?: this.booleanOrNull
        ?: this.content
    }

}
