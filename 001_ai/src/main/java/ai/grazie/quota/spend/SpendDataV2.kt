/*
 * Maps a SpendDataV2 record onto the older SpendData type, field by field.
 */
package ai.grazie.quota.spend

fun SpendDataV2.toOldSpendData(): SpendData {
    // jwtPayload is always null here; every other argument takes the receiver's same-named
    // property.
    return SpendData(
        serviceName = serviceName,
        serviceType = serviceType,
        jwtPayload = null,
        spend = spend,
        spendType = spendType,
        featureId = featureId,
        reservedCapacity = reservedCapacity,
        spendIfExceeded = spendIfExceeded,
        cloudProvider = cloudProvider,
        cloudRegion = cloudRegion,
        additionalData = additionalData,
        startExecutionTime = startExecutionTime,
        endExecutionTime = endExecutionTime
    )
}
