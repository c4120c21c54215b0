package com.jetbrains.ml.tools.model.pipeline

import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import kotlinx.serialization.json.JsonObject

/**
 * A kind of pipeline component, loaded from a directory of the archive.
 * The directory holds `metadata.json` naming the component (`name`) and its format `version`.
 */
abstract class ModelPipelineComponent<out T> {
  abstract val name: String

  /**
   * Components calls this before load, so load only sees versions accepted here.
   */
  abstract fun isVersionSupported(version: String): Boolean

  abstract fun load(
    executor: ExecutorService,
    metadata: JsonObject,
    componentDirectory: VFSNode.Directory,
  ): CompletableFuture<out T>
}

/** Thrown (inside a failed future) when a pipeline archive cannot be loaded. */
class ModelLoadingException(message: String, cause: Throwable?) : Exception(message, cause)
