/*
 * Shared base for the OpenAI parameter definitions: validateParameters runs the inherited
 * ParameterDefinition check, then predicted-output conflicts, numeric ranges and fixed value
 * lists, and lastly the overridable validateResponseFormat. A null parameter skips its rule, and
 * each failed check raises a bad-request error with its message.
 */
package ai.grazie.llm.provider.openai.profile.definitions

import ai.grazie.model.cloud.exceptions.requireOrBadRequest
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.definitions.ParameterDefinition
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.model.llm.utils.functions
import ai.grazie.model.llm.utils.length
import ai.grazie.model.llm.utils.numberOfChoices
import ai.grazie.model.llm.utils.predictedOutput
import ai.grazie.model.llm.utils.reasoningEffort
import ai.grazie.model.llm.utils.responseFormat
import ai.grazie.model.llm.utils.temperature
import ai.grazie.model.llm.utils.topP
import ai.grazie.model.llm.utils.verbosity
import ai.grazie.utils.attributes.Attributes

internal abstract class OpenAIParameterDefinition(
    override val supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>
) : ParameterDefinition {
    /**
     * Hook for response-format rules; the base version only reads the value and adds no
     * restriction, and subclasses override it.
     */
    open fun validateResponseFormat(parameters: Attributes) {
        parameters.responseFormat
    }

    override fun validateParameters(name: String, parameters: Attributes, profile: LLMProfile) {
        super.validateParameters(name, parameters, profile)

        // Predicted output excludes response format, length, functions and number of choices; the
        // checks run in that order, so with length and functions both set the length message is
        // reported.
        if (parameters.predictedOutput != null) {
            requireOrBadRequest(parameters.responseFormat == null) {
                notSupportedTogether(LLMParameters.PredictedOutput.fqdn, LLMParameters.ResponseFormat.fqdn)
            }
            requireOrBadRequest(parameters.length == null) {
                notSupportedTogether(LLMParameters.PredictedOutput.fqdn, LLMParameters.Length.fqdn)
            }
            requireOrBadRequest(parameters.functions == null) {
                notSupportedTogether(LLMParameters.PredictedOutput.fqdn, LLMParameters.Functions.fqdn)
            }
            requireOrBadRequest(parameters.numberOfChoices == null) {
                notSupportedTogether(LLMParameters.PredictedOutput.fqdn, LLMParameters.NumberOfChoices.fqdn)
            }
        }

        // Ranges are inclusive: a temperature of 2.0 passes while 2.01 fails, and top-p below is
        // held to 0.0 through 1.0.
        parameters.temperature?.let {
            requireOrBadRequest(it in 0.0..2.0) {
                "Acceptable values of temperature: [0.0: 2.0]"
            }
        }

        parameters.topP?.let {
            requireOrBadRequest(it in 0.0..1.0) {
                "Acceptable values of top-p: [0.0: 1.0]"
            }
        }

        parameters.reasoningEffort?.let {
            // "minimal" is accepted only for the three listed profile ids; other profiles get low,
            // medium and high, and matching is exact, so "Low" fails.
            val supportedValues = when (profile.id) {
                in setOf(
                    OpenAIProfileIDs.Chat.GPT5,
                    OpenAIProfileIDs.Chat.GPT5_Mini,
                    OpenAIProfileIDs.Chat.GPT5_Nano,
                ) -> {
                    listOf("minimal", "low", "medium", "high")
                }
                else -> {
                    listOf("low", "medium", "high")
                }
            }
            requireOrBadRequest(it in supportedValues) {
                "Invalid reasoning effort: $it. Acceptable values: $supportedValues"
            }
        }

        // Case-sensitive match against three values; a subclass may narrow this list further after
        // calling super.
        parameters.verbosity?.let {
            requireOrBadRequest(it in listOf("low", "medium", "high")) {
                "Acceptable values of verbosity: [low, medium, high]"
            }
        }

        // Runs last, so a subclass's response-format error surfaces only after all the checks
        // above pass.
        validateResponseFormat(parameters)
    }

    private fun notSupportedTogether(a: String, b: String): String = "Parameter $a not supported with parameter $b"
}
