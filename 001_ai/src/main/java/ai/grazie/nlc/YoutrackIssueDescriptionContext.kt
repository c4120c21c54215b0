/*
 * Carries a document summary and any earlier comments as a serializable completion context.
 */
package ai.grazie.nlc

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * When encoded as a polymorphic CompletionContext, this serial name is its type tag; a missing
 * previous_comments key decodes to an empty list.
 */
@SafeJsExport
@Serializable
@SerialName("YoutrackIssueDescriptionContext")
data class YoutrackIssueDescriptionContext(
    @SerialName("document_summary")
    val documentSummary: String,
    @SerialName("previous_comments")
    val previousComments: List<String> = emptyList(),
) : CompletionContext
