/*
 * Names the fixed production index aliases, each a serializable singleton whose id is the alias
 * string used to address that index.
 */
package ai.grazie.code.indexing.model

import kotlinx.serialization.Serializable

/**
 * Index aliases used in production.
 */
public object ProductionIndices {
    @Serializable
    public object CodeBlocks : IndexAlias {
        override val id: String = "code-blocks"
    }

    @Serializable
    public object Symbols : IndexAlias {
        override val id: String = "symbols"
    }

    @Serializable
    public object Files : IndexAlias {
        override val id: String = "files"
    }
}
