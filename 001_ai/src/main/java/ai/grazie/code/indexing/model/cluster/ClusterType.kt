/*
 * Closed set of clustering modes, each identified by its name string, sharing one logger that the
 * serializer uses to report unrecognized input.
 */
package ai.grazie.code.indexing.model.cluster

import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.multiplatform.SafeJsExport

import kotlinx.serialization.Serializable

@Serializable(with = ClusterTypeSerializer::class)
@SafeJsExport
sealed class ClusterType(val name: String = "") {
    object None : ClusterType("none")

    object DirLevelBased : ClusterType("dir-level-based")

    companion object {
        val logger: MPPLogger = LoggerFactory.create(ClusterType::class.qualifiedName!!)
    }
}
