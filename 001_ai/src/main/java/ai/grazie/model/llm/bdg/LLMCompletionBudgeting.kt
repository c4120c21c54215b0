/*
 * Prices completion requests. Prefix and suffix text, or plain text lists, are token-counted and
 * charged at the context rate, while the generated stream is charged at the generation rate. Each
 * result pairs the price with the raw token count.
 */
package ai.grazie.model.llm.bdg

import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.data.stream.LLMStreamData
import ai.grazie.model.llm.tokens.LLMTokenCounter
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.money.Money

@Deprecated("Use LLMChatAccountant instead")
public class LLMCompletionBudgeting<T : Money<T>>(private val pricing: LLMPerTokenPricing<T>, private val counter: LLMTokenCounter) {
    public suspend fun completionContext(prefix: String, suffix: String, parameters: Attributes?): LLMBudget<T> =
        counter.countCompletionContextTokens(prefix, suffix, parameters).let { LLMBudget(pricing.context.estimate(it), it) }

    @Deprecated("Use context(List<String>) instead", ReplaceWith("context(listOf(prefix))"))
    public fun context(prefix: String): LLMBudget<T> = context(listOf(prefix))

    /**
     * Unlike completionContext, this is not suspending and counts the texts directly, with no
     * parameters.
     */
    public fun context(texts: List<String>): LLMBudget<T> =
        counter.count(texts).let { LLMBudget(pricing.context.estimate(it), it) }

    public suspend fun generation(input: LLMStreamData): LLMBudget<T> =
        counter.countGenerationTokens(input).let { LLMBudget(estimate(it), it) }

    public fun estimate(tokens: Int): T = pricing.generation.estimate(tokens)
}
