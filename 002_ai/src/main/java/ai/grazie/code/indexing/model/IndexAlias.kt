/*
 * Declares the sealed set of index aliases, each keyed by a string id whose description defaults
 * to that id, plus a shared warning logger.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@Serializable(IndexAliasSerializer::class)
@SafeJsExport
public sealed interface IndexAlias {
    public val id: String
    public val description: String
        get() = id

    public companion object {
        public val logger: MPPLogger = LoggerFactory.create("ai.grazie.code.indexing.model.IndexAlias")
    }
}
