/*
 * Converts quota records in both directions between QuotaV2, whose amounts are BigDecimal, and
 * Quota, whose amounts are Credit values wrapping FixedPrecisionFloat. Each record converter
 * copies the other fields unchanged and calls the matching details converter on the nested tariff
 * and top-up quotas.
 */
@file:JvmName("QuotaV2Kt")

package ai.grazie.quota

import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import ai.grazie.utils.mpp.number.of
import ai.grazie.utils.mpp.number.toBigDecimal

/**
 * A null tariffQuota or topUpQuota stays null through the safe call instead of being converted.
 */
@Suppress("DEPRECATION")
fun QuotaV2.toV1(): Quota = Quota(
    license = license,
    current = Credit(FixedPrecisionFloat.of(current)),
    maximum = Credit(FixedPrecisionFloat.of(maximum)),
    until = until,
    quotaID = quotaID,
    tariffQuota = tariffQuota?.toV1(),
    topUpQuota = topUpQuota?.toV1()
)

@Suppress("DEPRECATION")
fun QuotaDetails.toV1(): Quota.QuotaDetails = Quota.QuotaDetails(
    current = Credit(FixedPrecisionFloat.of(current)),
    maximum = Credit(FixedPrecisionFloat.of(maximum)),
    available = Credit(FixedPrecisionFloat.of(available))
)

/**
 * Reads each Credit's amount and turns it into BigDecimal, the reverse direction of toV1.
 */
@Suppress("DEPRECATION")
fun Quota.toV2(): QuotaV2 = QuotaV2(
    license = license,
    current = current.amount.toBigDecimal(),
    maximum = maximum.amount.toBigDecimal(),
    until = until,
    quotaID = quotaID,
    tariffQuota = tariffQuota?.toV2(),
    topUpQuota = topUpQuota?.toV2()
)

@Suppress("DEPRECATION")
fun Quota.QuotaDetails.toV2(): QuotaDetails = QuotaDetails(
    current = current.amount.toBigDecimal(),
    maximum = maximum.amount.toBigDecimal(),
    available = available.amount.toBigDecimal()
)
