/*
 * Defines the serializable version 1 payloads for a credits exchange: the request pairs a profile
 * ID with a token count, and the response carries credits.
 */
package ai.grazie.llm.api.model

import ai.grazie.model.llm.credits.Credits
import ai.grazie.model.llm.credits.Tokens
import ai.grazie.model.llm.profile.LLMProfileID
import kotlinx.serialization.Serializable

object CreditsModels {

    object V1 {

        /**
         * Implements BaseRequest by overriding its profile property.
         */
        @Serializable
        data class Request(
            override var profile: LLMProfileID,
            val tokens: Tokens,
        ) : BaseRequest

        @Serializable
        data class Response(
            val credits: Credits
        )
    }
}
