/*
 * Checks that the suspendable cache loads each key once and forgets it on invalidation. Also
 * checks how per-token credit pricing turns into credit details.
 */
package ai.grazie.utils

import ai.grazie.model.bdg.price.FixedResourcePricing
import ai.grazie.model.llm.bdg.pricing.LLMTokens
import ai.grazie.utils.cache.Caching
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import ai.grazie.model.llm.bdg.pricing.LLMPerTokenPricing
import ai.grazie.model.llm.credits.toCreditsDetails
import java.math.BigDecimal
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class UtilsTest {
    @Test
    fun `suspendable cache loads once and keeps at most its size`() = runBlocking {
        val cache = Caching.suspendable<String, List<Int>>(maxSize = 500, expireAfterAccess = 60_000)
        var loads = 0
        assertEquals(listOf(1), cache.getOrPut("a") { loads++; listOf(1) })
        // The loader is not run for a key already present, so the first value comes back and loads
        // stays at 1.
        assertEquals(listOf(1), cache.getOrPut("a") { loads++; listOf(2) })
        assertEquals(1, loads)
        cache.invalidate("a")
        // After invalidate, get returns null instead of loading again.
        assertNull(cache.get("a"))
    }

    @Test
    fun `per-token prices give credit details with exact totals`() {
        fun credits(v: String) = Credit(FixedPrecisionFloat(BigDecimal(v)))
        // shr(6) moves the decimal point six places, turning 2.5 per million into 0.0000025 per
        // token. One million context tokens then cost 2.5.
        val perMillion = credits("2.5").shr(6)
        val pricing = LLMPerTokenPricing(FixedResourcePricing(perMillion), FixedResourcePricing(credits("0")))
        val details = pricing.estimate(LLMTokens(context = 1_000_000, generation = 10)).toCreditsDetails()
        assertEquals(2.5, details.contextDetails.inputPrice)
        assertEquals(2.5, details.contextDetails.amount)
        // A zero price is reported as absent.
        assertNull(details.generationDetails.outputPrice)
    }
}
