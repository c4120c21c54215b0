package ai.grazie.quota.spend

import ai.grazie.utils.json.BigDecimalSerializer
import ai.grazie.utils.mpp.time.Timestamp
import java.math.BigDecimal
import kotlinx.serialization.Serializable

/**
 * A spend of [spend] credits by a feature of a service, with the JWT payload of the user it is
 * charged to.
 */
@Serializable
data class SpendData(
    val serviceName: String,
    val serviceType: String,
    val jwtPayload: String?,
    @Serializable(with = BigDecimalSerializer::class)
    val spend: BigDecimal,
    val spendType: String,
    val featureId: String,
    val reservedCapacity: Boolean = false,
    val spendIfExceeded: Boolean = false,
    val cloudProvider: String? = null,
    val cloudRegion: String? = null,
    val additionalData: Map<String, String> = emptyMap(),
    val startExecutionTime: Timestamp? = null,
    val endExecutionTime: Timestamp? = null,
)

/**
 * A spend as [SpendData] without the user's JWT payload.
 */
@Serializable
data class SpendDataV2(
    val serviceName: String,
    val serviceType: String,
    @Serializable(with = BigDecimalSerializer::class)
    val spend: BigDecimal,
    val spendType: String,
    val featureId: String,
    val reservedCapacity: Boolean = false,
    val spendIfExceeded: Boolean = false,
    val cloudProvider: String? = null,
    val cloudRegion: String? = null,
    val additionalData: Map<String, String> = emptyMap(),
    val startExecutionTime: Timestamp? = null,
    val endExecutionTime: Timestamp? = null,
)
