package ai.grazie.model.cloud.paging

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * One page of [items]; [hasNext] tells whether a page follows.
 */
@SafeJsExport
@Serializable
public data class IterableWithNext<T>(val items: List<T>, val hasNext: Boolean)
