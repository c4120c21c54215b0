package ai.grazie.feedback

import kotlinx.serialization.Serializable

/** A user's feedback on a feature: the [feature] it is about, a [rating] if given, and the [text]. */
@Serializable
public data class FeedbackBody(val feature: String, val text: String, val rating: Int? = null)
