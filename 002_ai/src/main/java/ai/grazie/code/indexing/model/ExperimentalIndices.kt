package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/**
 * These semantics should not be cosidered in production yet.
 */
public object ExperimentalIndices {
    /**
     * Ext id: `raptor`.
     */
    @Serializable
    public object Raptor : IndexAlias {
        /**
         * Must stay in the id match in IndexAliasSerializer, or it decodes as CodeBlocks.
         */
        override val id: String = "raptor"
    }

    /**
     * Ext id: `commits`.
     */
    @Serializable
    public object Commits : IndexAlias {
        override val id: String = "commits"
    }
}
