/*
 * Builds the legacy "similar places by RepoMap" context strategy by wrapping the RepoMap-based
 * strategy in a LegacyContextCollectionStrategyDelegate, which also receives the pre-score limit
 * and soft timeout. The strategy's configuration is taken from a caller-supplied map keyed by
 * strategy name, falling back to a default configuration with a printed warning.
 */
package ai.jetbrains.code.features.repomap.cli.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.files.model.WorkspaceProvider
import ai.jetbrains.code.features.repomap.RepoMap
import ai.jetbrains.code.features.repomap.completion.context.strategy.SimilarPlacesByRepomapStrategyConfiguration
import ai.jetbrains.code.features.repomap.completion.context.strategy.similarPlacesByRepomapStrategy
import ai.solromex.rag.base.files.DocumentProvider
import ai.solromex.rag.base.files.FileSystemProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import kotlin.time.Duration

/**
 * The workspace provider is obtained inside the strategy lambda, so it is fetched when the lambda
 * runs rather than when this function is called; getRepoMap is handed on unevaluated.
 */
fun <Path : Any, Document : Any> legacySimilarPlacesByRepomapStrategy(
    fs: FileSystemProvider.ReadOnly<Path>,
    getWorkspaceProvider: () -> WorkspaceProvider<Path>,
    getRepoMap: () -> RepoMap<Path, SyntaxNode>,
    documentProvider: DocumentProvider<Path, Document>,
    preScoreLimit: Int,
    softTimeout: Duration,
    configurations: Map<String, Any> = mapOf()
): LegacyContextCollectionStrategy<Path> = LegacyContextCollectionStrategyDelegate(
    name = "SimilarPlacesByRepomap",
    description = "Provides context items similar to the current place using RepoMap",
    strategy = {
        val workspaceProvider = getWorkspaceProvider()
        val name = "SimilarPlacesByRepomap"
        val defaultConfiguration = SimilarPlacesByRepomapStrategyConfiguration()

        val configuration = effectiveConfiguration(configurations, name, defaultConfiguration)

        similarPlacesByRepomapStrategy(
            fs,
            workspaceProvider,
            getRepoMap,
            documentProvider,
            configuration
        )
    },
    preScoreLimit = preScoreLimit,
    softTimeout = softTimeout
)

/**
 * Reified is needed so the runtime type check and the class name in the warning work for the
 * generic Configuration.
 */
private inline fun <reified Configuration> effectiveConfiguration(
    configurations: Map<String, Any>,
    name: String,
    defaultValue: Configuration
): Configuration = when (val effectiveConfig = configurations[name]) {
    // Values in the map are non-null, so null here means the key is absent.
    null -> {
        println("WARNING: No configuration for $name, using default")
        defaultValue
    }
    // For example, mapping "SimilarPlacesByRepomap" to the string "x" lands here: a warning is
    // printed and the default is used.
    !is Configuration -> {
        println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, using default")
        defaultValue
    }
    else -> {
        // Smart-cast to Configuration by the preceding type check.
        effectiveConfig
    }
}
