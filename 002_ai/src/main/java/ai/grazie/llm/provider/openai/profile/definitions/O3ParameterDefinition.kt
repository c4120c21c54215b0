/*
 * Inherits every parameter check unchanged from OpenAIParameterDefinition; it only forwards its
 * supported descriptor set.
 */
package ai.grazie.llm.provider.openai.profile.definitions

import ai.grazie.model.llm.definitions.LLMParameterDescriptor

internal class O3ParameterDefinition(
    supportedLLMParameterDescriptors: Set<LLMParameterDescriptor>,
) : OpenAIParameterDefinition(supportedLLMParameterDescriptors)
