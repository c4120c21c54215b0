/*
 * Serializable record of three required strings: service name, service type and feature id.
 */
package ai.grazie.quota.spend

import kotlinx.serialization.Serializable

@Serializable
data class SpendVerifyData(
    val serviceName: String,
    val serviceType: String,
    val featureId: String,
)
