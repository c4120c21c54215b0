package ai.grazie.ccmc

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Why a completion stopped. */
@Serializable
enum class StopReason {
    /**
     * The serial names are the wire values. The Kotlin names can change, but these cannot without
     * breaking decoding.
     */
    @SerialName("stop") Stop,
    @SerialName("length") Length,
}

/** Why no completion was made. */
@Serializable
enum class SkipReason {
    @SerialName("empty_prefix") EmptyPrefix,
    @SerialName("no_candidates") NoCandidates,
}
