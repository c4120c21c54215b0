/*
 * Declares two experimental index aliases as serializable singletons whose ids
 * IndexAliasSerializer matches when decoding.
 */
package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

object ExperimentalIndices {
    @Serializable
    object Raptor : IndexAlias {
        override val id: String = "raptor"
    }

    @Serializable
    object Commits : IndexAlias {
        override val id = "commits"
    }
}
