/*
 * Serializable credit record holding metadata, per-section details and a Double amount.
 */
package ai.grazie.model.llm.credits

import kotlinx.serialization.Serializable

@Serializable
data class Credits(val meta: CreditsMeta, val details: CreditsDetails, val amount: Double)
