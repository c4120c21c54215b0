/*
 * Loads a model pipeline from a zip archive and returns it as a future. The archive is first read
 * fully into an in-memory VFSNode tree, and its manifest version is checked. The base model, info
 * and optional preprocessing directories are then each handed to Components, and the resulting
 * futures are joined and combined into one pipeline. Failures are returned as a future that fails
 * with ModelLoadingException rather than thrown, and the blocking variants join that future.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.tools.model.MLModel
import java.io.InputStream
import java.nio.file.Path
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutorService
import java.util.zip.ZipInputStream
import kotlin.io.path.inputStream
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object ModelPipelineLoader {
  fun load(path: Path, executor: ExecutorService): CompletableFuture<ModelPipeline<MLModel<Any>, Any>> {
    // The stream overload already turns its own errors into a failed future, so these catches
    // mainly cover opening or closing the file.
    return try {
      path.inputStream().use {
        load(it, executor)
      }
    } catch (ex: ModelLoadingException) {
      // Only the cause is kept, so the path-specific message replaces the inner generic one
      // instead of nesting it.
      CompletableFuture.failedFuture(ModelLoadingException("Could not load ML model from $path", ex.cause))
    } catch (ex: Throwable) {
      CompletableFuture.failedFuture(ModelLoadingException("Could not load ML model from $path", ex))
    }
  }

  fun loadBlocking(inputStream: InputStream): ModelPipeline<MLModel<Any>, Any> {
    // On failure join throws a CompletionException wrapping the ModelLoadingException.
    return load(inputStream, ThisThreadExecutorService()).join()
  }

  fun loadBlockingOrNull(inputStream: InputStream): ModelPipeline<MLModel<Any>, Any>? {
    return load(inputStream, ThisThreadExecutorService())
      .handle(ModelPipelineLoaderLoadBlockingOrNullClosure)
      .join()
  }

  fun loadBlocking(path: Path): ModelPipeline<MLModel<Any>, Any> {
    return load(path, ThisThreadExecutorService()).join()
  }

  fun loadBlockingOrNull(path: Path): ModelPipeline<MLModel<Any>, Any>? {
    return load(path, ThisThreadExecutorService())
      .handle(ModelPipelineLoaderLoadBlockingOrNullClosure2)
      .join()
  }

  fun load(inputStream: InputStream, executor: ExecutorService): CompletableFuture<ModelPipeline<MLModel<Any>, Any>> {
    return try {
      inputStream.buffered().let {
        // fromZipInputStream copies every entry into memory before use closes the stream, so the
        // returned futures never read from the stream.
        ZipInputStream(it).use { zipInputStream ->
          val rootNode = VFSNode.fromZipInputStream(zipInputStream)
          val manifest = rootNode.getFile("manifest.json")
          val manifestJson = manifest.asJson.jsonObject
          val version = manifestJson.getValue("version").jsonPrimitive.content
          // require throws IllegalArgumentException, which the catch below wraps into a failed
          // future.
          require(isPipelineVersionSupported(version)) { "ML dump version is not supported: $version" }
          val baseModelLoadResult = Components.loadModel(executor, rootNode.getDirectory("base_model"))
          val preprocessorLoadResult = rootNode.getDirectoryOrNull("preprocessing")
            ?.let { Components.loadPreprocessor(executor, it) }
          val infoLoadResult = Components.loadInfo(executor, rootNode.getDirectory("info"))

          // The preprocessor is optional, so a null result is dropped here and never waits in
          // allOf.
          val loadedNonNullComponents = listOfNotNull(baseModelLoadResult, infoLoadResult, preprocessorLoadResult)
          CompletableFuture.allOf(*loadedNonNullComponents.toTypedArray()).thenApply(
            ModelPipelineLoaderLoadClosure2x2(preprocessorLoadResult, baseModelLoadResult, infoLoadResult)
          )
        }
      }
    } catch (ex: Throwable) {
      CompletableFuture.failedFuture(ModelLoadingException("Could not load ML model", ex))
    }
  }

  private fun isPipelineVersionSupported(version: String): Boolean {
    // Only the exact string "0" is accepted; for example "0.0" or "1" fails the check above.
    return when (version) {
      "0" -> true
      else -> false
    }
  }
}
