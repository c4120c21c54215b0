package ai.grazie.quota

import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.time.Timestamp
import kotlinx.serialization.Serializable

/** The next refill of a quota: [amount] credits at [next], if one is planned. */
@Serializable
public data class QuotaRefill(val amount: Credit, val next: Timestamp?)

/** The tariff a quota belongs to: its [name] and the credits [maximum] it grants per period. */
@Serializable
public data class QuotaTariff(val name: String, val maximum: Credit)

/** Credits [amount] added to a quota on top of its tariff, valid [until] if limited. */
@Serializable
public data class QuotaExtension(val amount: Credit, val until: Timestamp?)
