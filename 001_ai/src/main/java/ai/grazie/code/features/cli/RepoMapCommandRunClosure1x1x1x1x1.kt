/*
 * Prints each code snippet that a similar-place extractor finds around one source position, as a
 * suspend function over a coroutine scope. It builds the extractor with the JVM document provider
 * and puts the position's offset into a context path for the position's file. Snippets print as
 * the flow emits them.
 */
package ai.grazie.code.features.cli

import ai.grazie.code.features.common.completion.context.CodeSnippetKey
import ai.grazie.code.features.common.completion.context.OffsetKey
import ai.grazie.code.features.common.completion.context.extractor.contexts
import ai.grazie.code.features.common.completion.context.path.ContextPath
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.insight.model.SourcePosition
import ai.jetbrains.code.features.repomap.completion.context.extractor.SimilarPlaceSnippetByOffsetExtractor
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.map
import java.nio.file.Path

internal class RepoMapCommandRunClosure1x1x1x1x1(
    private val position: SourcePosition<Path>,
) : suspend (CoroutineScope) -> Unit {
    /**
     * The call returns only after the snippet flow completes, because collect suspends until then.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val extractor = SimilarPlaceSnippetByOffsetExtractor(
            SimilarPlaceSnippetByOffsetExtractor.Configuration(0, 3),
            JVMDocumentProvider
        )
        // The offset reaches the extractor only through this OffsetKey entry, because contexts
        // receives nothing but the path.
        val path = ContextPath(position.path, "SimilarPlacesByRepomap").apply {
            put(OffsetKey, position.offset)
        }

        // Prints every snippet found around the given offset as a fenced code block
        extractor
            .contexts(path)
            .map { it[CodeSnippetKey] }
            .collect { snippet ->
                println("\nCode snippet:")
                println("```")
                println(snippet)
                println("```\n")
            }
    }
}
