/*
 * Builds a zip from the test pipeline directory, optionally with some entries replaced, and loads
 * it through the pipeline loader. One test predicts a batch and checks the logits, the probability
 * and the pipeline info. Another gives an unsupported manifest version or base model and checks
 * that loading fails. A failed load is thrown wrapped in a CompletionException, while the OrNull
 * variant returns null instead.
 */
package com.jetbrains.ml.tools.model.pipeline

import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.tools.model.catboost.prediction.CatBoostRegressionResult
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CompletionException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import kotlin.io.path.outputStream
import kotlin.io.path.readText
import kotlin.math.exp
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertIs
import kotlin.test.assertNull
import org.junit.jupiter.api.io.TempDir

class ModelPipelineLoaderTest {
    /**
     * JUnit provides a fresh directory for each test.
     */
    @TempDir
    lateinit var tmp: Path

    /**
     * The path is relative, so it is resolved against the working directory, which must be the
     * module root.
     */
    private val source = Paths.get("src/test/resources/test-pipeline")

    /** Zips the test pipeline directory, with [replace] giving other contents for some entries. */
    private fun archive(replace: Map<String, String> = emptyMap()): Path {
        val zip = tmp.resolve("test-pipeline.zip")
        ZipOutputStream(zip.outputStream()).use { out ->
            Files.walk(source).filter(Files::isRegularFile).sorted().forEach { file ->
                val name = source.relativize(file).joinToString("/")
                out.putNextEntry(ZipEntry(name))
                out.write((replace[name] ?: file.readText()).toByteArray())
                out.closeEntry()
            }
        }
        return zip
    }

    @Test
    fun `loads the archive and predicts a batch as main does`() {
        val pipeline = ModelPipelineLoader.loadBlocking(archive()).predicting<CatBoostRegressionResult>()
        val foo = FeatureDeclaration.boolean("foo").nullable()
        val bar = FeatureDeclaration.int("bar")

        val predictions = pipeline.predictBatch(
            emptyList(), listOf(
            listOf(foo.with(null), bar.with(1)),
            listOf(foo.with(true), bar.with(2)),
            listOf(foo.with(false), bar.with(2)),
            listOf(foo.with(null), bar.with(3)),
        ))

        // One logit for each row, in input order.
        assertEquals(listOf(-1.0, 0.5, 0.5, 2.0), predictions.map { it.logit })
        // The probability is the logistic function of the logit: for the last row, 1/(1+e^-2),
        // about 0.881.
        assertEquals(1.0 / (1.0 + exp(-2.0)), predictions.last().probability, 1e-9)
        assertEquals("test-pipeline", pipeline.info["name"])
    }

    @Test
    fun `fails on an unsupported archive`() {
        val badVersion = archive(mapOf("manifest.json" to """{"version": "1"}"""))
        // loadBlocking wraps the loading error in a CompletionException whose cause is a
        // ModelLoadingException.
        val error = assertFailsWith<CompletionException> { ModelPipelineLoader.loadBlocking(badVersion) }
        assertIs<ModelLoadingException>(error.cause)
        assertNull(ModelPipelineLoader.loadBlockingOrNull(badVersion))

        // A base model named "xgboost" is not one the loader accepts.
        val unknownComponent = archive(mapOf("base_model/metadata.json" to """{"name": "xgboost", "version": "0"}"""))
        assertNull(ModelPipelineLoader.loadBlockingOrNull(unknownComponent))
    }
}
