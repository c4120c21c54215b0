/*
 * Tightens verbosity for this profile: after the base checks pass, only "medium" is accepted, so
 * "high", which the base allows, is rejected here.
 */
package ai.grazie.llm.provider.openai.profile.definitions

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.utils.verbosity
import ai.grazie.utils.attributes.Attributes

internal class GPT5CodexParameterDefinition(
    supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>,
) : OpenAIParameterDefinition(supportedLLMParameterDescriptors) {

    override fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
        // Base checks run first, so their errors, response-format ones included, are reported
        // before any verbosity error.
        super.validateParameters(name, parameters, profile)

        val verbosity = parameters.verbosity
        if (verbosity != null) {
            requireOrBadRequest(verbosity in listOf("medium")) {
                "Acceptable values of verbosity for GPT-5-CODEX models: [medium]"
            }
        }
    }

}
