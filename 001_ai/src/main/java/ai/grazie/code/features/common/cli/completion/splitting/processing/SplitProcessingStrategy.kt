/*
 * Enumerates the split postprocessing strategies as singletons, each giving the id that
 * processSplits writes onto processed splits and a human-readable description.
 */
package ai.grazie.code.features.common.cli.completion.splitting.processing

/**
 * Sealed, so a when over strategies can cover all three cases without an else.
 */
sealed interface SplitProcessingStrategy {
    /**
     * Stamped onto each processed split as its postprocessing.
     */
    val id: String

    val description: String

    object DropSuffix : SplitProcessingStrategy {
        override val id: String
            get() = "DropSuffix"

        override val description: String
            get() = "Drops suffix and removes suffix-exclusive imports from the prefix"
    }

    object DropMiddleExclusiveImports : SplitProcessingStrategy {
        override val id: String
            get() = "DropMiddleExclusiveImports"

        override val description: String
            get() = "Drops imports that are exclusive to the middle part from the suffix"
    }

    object IncludeSimilarFollowingBlocks : SplitProcessingStrategy {
        /**
         * This id differs from the object name; processed splits carry this longer string.
         */
        override val id: String
            get() = "ExpandingByIncludingSimilarFollowingBlocks"

        override val description: String
            get() = "Expands middle by including following sibling blocks"
    }
}
