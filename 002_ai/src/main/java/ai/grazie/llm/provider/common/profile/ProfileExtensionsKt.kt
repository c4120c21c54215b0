package ai.grazie.llm.provider.common.profile

import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.utils.attributes.Attributes

/**
 * Checks if a specific feature or parameter is available in the current profile.
 *
 * This extension function determines whether the queried feature is supported by the profile's chat
 * parameter definition.
 *
 * @param feature The key identifying the feature to check.
 *                Must be one of the predefined [LLMParameters.allKeys].
 * @return `true` if the feature is supported; `false` otherwise.
 * @throws IllegalArgumentException If the [feature] is not a valid key from [LLMParameters.allKeys].
 */
fun LLMProfile.checkIfFeatureAvailable(feature: Attributes.Key): Boolean {
    // Unknown keys fail fast with IllegalArgumentException rather than quietly returning false.
    require(LLMParameters.allKeys.contains(feature)) { "Argument \"feature\" must be one of ${LLMParameters.allKeys}" }
    // Only the chat definition's supported parameters are consulted.
    return featureDefinitions.chatDefinition.parameterDefinition.supportedParameters.contains(feature)
}
