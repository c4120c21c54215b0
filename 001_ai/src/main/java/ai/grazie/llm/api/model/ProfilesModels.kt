/*
 * Holds the serializable response shapes for a list of LLM profiles, with one nested object per
 * API version. Each Response wraps a single profiles list, so kotlinx.serialization encodes it as
 * an object with one profiles field. The versions differ only in which profile DTO type the list
 * carries.
 */
package ai.grazie.llm.api.model

import ai.grazie.model.llm.profile.dto.LLMProfileDTO
import kotlinx.serialization.Serializable

object ProfilesModels {
    @Deprecated("In favor of V2")
    object V1
    {
        // V1 lists the imported LLMProfileDTO without a version package.
        @Serializable
        data class Response(
            val profiles: List<LLMProfileDTO>
        )
    }

    @Deprecated("In favor of V3")
    object V2 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v2.LLMProfileDTO>
        )
    }

    /**
     * V3 through V7 all carry the v3 profile DTO, so their payloads have the same element type.
     */
    object V3 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO>
        )
    }

    object V4 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO>
        )
    }

    object V5 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO>
        )
    }

    object V6 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO>
        )
    }

    object V7 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v3.LLMProfileDTO>
        )
    }

    /**
     * V8 switches to the v8 DTO.
     */
    object V8 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v8.LLMProfileDTO>
        )
    }

    /**
     * V9 switches to the v9 DTO.
     */
    object V9 {
        @Serializable
        data class Response(
            val profiles: List<ai.grazie.model.llm.profile.dto.v9.LLMProfileDTO>
        )
    }
}
