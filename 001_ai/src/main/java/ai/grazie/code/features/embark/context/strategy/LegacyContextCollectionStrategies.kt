/*
 * Exposes the EmbArk strategies as legacy strategies chosen through a loosely typed configuration
 * map. Each factory looks up an EmbArkStrategyConfiguration under the key "EmbArkQuery". If that
 * entry is missing or of another type, a warning is printed to standard output and the factory
 * returns null, so callers must handle having no strategy. Otherwise the factory returns a
 * LegacyContextCollectionStrategyDelegate with a fixed name and description and a lambda that
 * builds the matching strategy from the found configuration.
 */
package ai.grazie.code.features.embark.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategy
import ai.grazie.code.features.common.completion.context.strategy.LegacyContextCollectionStrategyDelegate
import ai.grazie.code.files.model.WorkspaceProvider
import ai.solromex.rag.base.files.DocumentProvider

import kotlin.time.Duration

/**
 * The soft timeout is passed on exactly as given by the caller.
 */
fun <Path, Document> legacyEmbarkByCurrentSnippetTextStrategy(
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configurations: Map<String, Any?> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path>? = effectiveConfiguration<EmbArkStrategyConfiguration<Path>>(configurations, "EmbArkQuery")?.let {
    LegacyContextCollectionStrategyDelegate(
        name = "EmbArkByCurrentSnippet",
        description = "Queries EmbArk indexes by snippet from current file",
        strategy = {
            embarkByCurrentSnippetTextStrategy(
                workspaceProvider = workspaceProvider,
                documentProvider = documentProvider,
                configuration = it,
            )
        },
        preScoreLimit = preScoreLimit,
        softTimeout = softTimeout,
    )
}

/**
 * A configured customSoftTimeout replaces the caller's value. For example, a null override with a
 * softTimeout of 200 ms keeps 200 ms, while an override of 50 ms gives 50 ms.
 */
fun <Path, Document> legacyEmbarkByCurrentFullTextStrategy(
    workspaceProvider: WorkspaceProvider<Path>,
    documentProvider: DocumentProvider<Path, Document>,
    configurations: Map<String, Any?> = emptyMap(),
    preScoreLimit: Int = Int.MAX_VALUE,
    softTimeout: Duration,
): LegacyContextCollectionStrategy<Path>? = effectiveConfiguration<EmbArkStrategyConfiguration<Path>>(configurations, "EmbArkQuery")?.let {
    LegacyContextCollectionStrategyDelegate(
        name = "EmbArkByCurrentFullText",
        description = "Queries EmbArk indexes by full content of the current file",
        strategy = {
            embarkByCurrentFullTextStrategy(
                workspaceProvider = workspaceProvider,
                documentProvider = documentProvider,
                configuration = it,
            )
        },
        preScoreLimit = preScoreLimit,
        softTimeout = it.customSoftTimeout ?: softTimeout,
    )
}

// Returns the configuration stored under the name, or null with a warning if it is missing or of another type
private inline fun <reified Configuration : Any> effectiveConfiguration(
    configurations: Map<String, Any?>,
    name: String,
): Configuration? {
    // A missing key and a key mapped to null both fall into the first branch.
    val any = configurations[name]
    return when {
        any == null -> {
            println("WARNING: No configuration for $name, skipping the strategy")
            null
        }
        // Generic arguments are erased at runtime, so this check confirms only the class, not its
        // Path type.
        any !is Configuration -> {
            println("WARNING: Configuration for $name is not a ${Configuration::class.simpleName}, skipping the strategy")
            null
        }
        else -> any
    }
}
