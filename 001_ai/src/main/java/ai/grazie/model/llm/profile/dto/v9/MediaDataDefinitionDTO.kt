package ai.grazie.model.llm.profile.dto.v9

import ai.grazie.model.cloud.ContentType
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/** The media a chat model accepts: the [supportedTypes] and at most [maxNumber] items (no limit when null). */
@SafeJsExport
@Serializable
data class MediaDataDefinitionDTO(
    val supportedTypes: Collection<ContentType>,
    val maxNumber: Int? = null,
)

/** The life cycle of a profile; unchanged since v8. */
typealias LifeCycleDTO = ai.grazie.model.llm.profile.dto.v8.LifeCycleDTO
