package ai.grazie.llm.api.model

import ai.grazie.model.llm.profile.LLMProfileID

/** A request to the LLM service, answered by the model of [profile]. */
interface BaseRequest {
    /**
     * This is a var so the profile can be replaced on a request that is already built.
     */
    var profile: LLMProfileID
}
