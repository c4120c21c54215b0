package ai.grazie.code.features.python.completion.context.strategy

import ai.grazie.code.features.common.completion.context.strategy.ContextCollectionStrategy
import ai.grazie.code.features.python.completion.context.PythonImportsResolver
import ai.grazie.code.features.python.completion.context.path.PythonImportsPathCollector
import ai.grazie.code.features.python.completion.context.providers.PythonDeclarationsProvider
import kotlin.time.Duration

/**
 * Settings of the strategy giving the imported Python modules and packages as whole files;
 * [searchFileTimeout] bounds the search for an imported file, [concurrency] of -1 means the
 * library default.
 */
data class PythonImportedModulesAndPackagesStrategyConfiguration(
    val searchFileTimeout: Duration = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val concurrency: Int = -1,
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * The file search timeout becomes the collector's search-everywhere timeout. Concurrency,
     * including -1, is passed through unchanged.
     */
    val pathCollectorConfiguration: PythonImportsPathCollector.Configuration
        get() = PythonImportsPathCollector.Configuration(searchEverywhereTimeout = searchFileTimeout, concurrency = concurrency)
}

/**
 * Settings of the strategy giving the declarations of the imported Python modules and packages;
 * [declarationOptions] chooses which kinds of declarations are kept.
 */
data class PythonImportedModulesAndPackagesDeclarationsStrategyConfiguration(
    val searchFileTimeout: Duration = PythonImportsResolver.Configuration.DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
    val declarationOptions: PythonDeclarationsProvider.DeclarationOptions = PythonDeclarationsProvider.DeclarationOptions(),
    val commonStrategyConfiguration: ContextCollectionStrategy.Configuration = ContextCollectionStrategy.Configuration(),
) {
    /**
     * Only the timeout is set, so concurrency keeps the collector's default. declarationOptions
     * takes no part in path collection.
     */
    val pathCollectorConfiguration: PythonImportsPathCollector.Configuration
        get() = PythonImportsPathCollector.Configuration(searchEverywhereTimeout = searchFileTimeout)
}
