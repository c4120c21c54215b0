/*
 * Holds an OpenAI API key as a serializable inline value and rejects malformed strings at
 * construction. It does this by checking a fixed-length tail and the rest of the string
 * separately.
 */
package ai.grazie.code.agents.ideformer.model

import kotlin.jvm.JvmInline
import kotlinx.serialization.Serializable

@JvmInline
@Serializable
value class OpenAIAPIKey(
    val value: String
) {
    private companion object {
        private const val PREFIX_PATTERN = "^sk-(?:[\\w-]+(?:-*[\\w-]+)*-)?$"
        private val PREFIX_REGEX = PREFIX_PATTERN.toRegex()

        /**
         * The tail is 74 word characters or hyphens, then a fixed eight-character literal, then 74
         * more, which gives the 156 of SUFFIX_LENGTH.
         */
        private const val SUFFIX_PATTERN = "^[\\w-]{74}T3BlbkFJ[\\w-]{74}$"
        private val SUFFIX_REGEX = SUFFIX_PATTERN.toRegex()
        private const val SUFFIX_LENGTH = 156
    }

    init {
        // A value shorter than 156 characters yields a shorter tail, which can never match
        // SUFFIX_REGEX.
        val suffix = value.takeLast(SUFFIX_LENGTH)
        require(suffix.matches(SUFFIX_REGEX)) { Precondition.OPEN_AI_KEY }

        val prefix = value.dropLast(SUFFIX_LENGTH)
        require(prefix.matches(PREFIX_REGEX)) { Precondition.OPEN_AI_KEY }
    }

    override fun toString(): String = value
}
