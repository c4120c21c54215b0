@file:JvmName("CreditsDetailsKt")

package ai.grazie.model.llm.credits

import ai.grazie.model.llm.bdg.pricing.BudgetInfo
import ai.grazie.model.llm.bdg.pricing.context
import ai.grazie.model.llm.bdg.pricing.generation
import ai.grazie.model.llm.bdg.pricing.tools
import ai.grazie.utils.mpp.money.Credit

/**
 * Always fills toolsDetails, so the null default in CreditsDetails never applies on this path.
 */
fun BudgetInfo<Credit>.toCreditsDetails(): CreditsDetails = CreditsDetails(
    contextDetails = toContextDetails(),
    generationDetails = toGenerationDetails(),
    toolsDetails = toToolsDetails()
)

private fun BudgetInfo<Credit>.toContextDetails(): ContextDetails = ContextDetails(
    inputPrice.toDoubleOrNull(),
    cacheReadPrice.toDoubleOrNull(),
    cacheWritePrice.toDoubleOrNull(),
    cacheWriteEphemeral5mPrice.toDoubleOrNull(),
    cacheWriteEphemeral1hPrice.toDoubleOrNull(),
    context().toDoubleOrNull() ?: 0.0,
)

private fun BudgetInfo<Credit>.toGenerationDetails(): GenerationDetails = GenerationDetails(
    outputPrice.toDoubleOrNull(),
    thinkingPrice.toDoubleOrNull(),
    generation().toDoubleOrNull() ?: 0.0,
)

private fun BudgetInfo<Credit>.toToolsDetails(): ToolsDetails = ToolsDetails(
    serverToolWebFetchPrice.toDoubleOrNull(),
    serverToolWebSearchPrice.toDoubleOrNull(),
    tools().toDoubleOrNull() ?: 0.0
)

// Non-positive amounts are treated as absent.
private fun Credit?.toDoubleOrNull(): Double? {
    // Example: an amount of 0.0 or -1.5 gives null and 2.5 gives 2.5, while a null Credit
    // short-circuits to null.
    return this
        ?.amount
        ?.asDouble()
        ?.takeIf { it > 0.0 }
}
