/*
 * Lists two early-stopping methods, serialized as the lowercase names "force" and "generate"
 * through kotlinx.serialization.
 */
package ai.grazie.code.agents.ideformer.model.agent.configs

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class EarlyStoppingMethod {

    @SerialName("force")
    FORCE,

    @SerialName("generate")
    GENERATE,
}
