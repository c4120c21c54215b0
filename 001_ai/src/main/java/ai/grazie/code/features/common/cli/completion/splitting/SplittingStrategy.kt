/*
 * Named strategies for choosing where a split's middle starts, each a singleton with a stable id
 * and a human-readable description. Unknown overrides internal to true and throws from
 * description, so code that lists strategies must skip internal ones before reading their
 * descriptions.
 */
package ai.grazie.code.features.common.cli.completion.splitting

interface SplittingStrategy {
    val id: String
    val description: String
    /**
     * This default getter makes every object that does not override it report false.
     */
    val internal: Boolean get() = false

    object BlockBeginning: SplittingStrategy {
        override val id: String get() = "BLOCK_BEGINNING"
        override val description: String get() = "Middle includes block body. Block is determined by a language."
    }

    object LineBeginning: SplittingStrategy {
        override val id: String get() = "LINE_BEGINNING"
        override val description: String get() = "Middle starts at the line beginning post-left whitespaces, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    /**
     * The id LINE_MIDDLE differs from the object name MiddleOfLine, and TOKEN_MIDDLE likewise
     * differs from MiddleOfToken.
     */
    object MiddleOfLine: SplittingStrategy {
        override val id: String get() = "LINE_MIDDLE"
        override val description: String get() = "Middle starts in a random place but not mid-token post-left whitespaces, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    object MiddleOfToken: SplittingStrategy {
        override val id: String get() = "TOKEN_MIDDLE"
        override val description: String get() = "Middle starts mid-token but not in whitespace and not at the start and the end of a token, ends at the end of the current line, immediately, block's end or a random 2-10 line within it."
    }

    object Unknown: SplittingStrategy {
        override val id: String get() = "UNKNOWN"
        /**
         * Reading this throws IllegalStateException through error().
         */
        override val description: String get() = error("Should not be called")
        override val internal: Boolean get() = true
    }
}
