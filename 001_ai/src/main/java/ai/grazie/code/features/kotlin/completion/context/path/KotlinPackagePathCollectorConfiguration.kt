package ai.grazie.code.features.kotlin.completion.context.path

import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Bounds the search-everywhere step the package path collectors fall back to when a package's
 * directory cannot be found from the origin.
 */
data class KotlinPackagePathCollectorConfiguration(
    val searchEverywhereLimit: Int = DEFAULT_SEARCH_EVERYWHERE_LIMIT,
    val searchEverywhereTimeout: Duration = DEFAULT_SEARCH_EVERYWHERE_TIMEOUT,
) {
    /**
     * The defaults match JavaImportsResolver: 50 directories and 300 ms.
     */
    companion object {
        const val DEFAULT_SEARCH_EVERYWHERE_LIMIT: Int = 50
        val DEFAULT_SEARCH_EVERYWHERE_TIMEOUT: Duration = 300.milliseconds
    }
}
