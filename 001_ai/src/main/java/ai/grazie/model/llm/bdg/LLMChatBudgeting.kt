/*
 * Turns token counts into cost budgets for a chat. The token counter measures either the prompt or
 * the generated stream, and the per-token pricing prices that count, using separate context and
 * generation rates.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Money

@Deprecated("Use LLMChatAccountant instead")
public class LLMChatBudgeting<T : Money<T>>(private val pricing: LLMPerTokenPricing<T>, private val counter: LLMTokenCounter) {
    public suspend fun context(input: LLMChat, parameters: Attributes = Attributes.empty): LLMBudget<T> =
        counter.countContextTokens(input, parameters).let { LLMBudget(pricing.context.estimate(it), it) }

    /**
     * Priced at the generation rate through estimate, unlike context, which uses the context rate.
     */
    public suspend fun generation(input: LLMStreamData): LLMBudget<T> =
        counter.countGenerationTokens(input).let { LLMBudget(estimate(it), it) }

    public fun estimate(tokens: Int): T = pricing.generation.estimate(tokens)

    public fun estimateContext(tokens: Int): T = pricing.context.estimate(tokens)
}
