/*
 * Declares one hook that returns a profile adjusted from configuration.
 */
package ai.grazie.llm.provider.common.profile

import ai.grazie.llm.profile.CloudLLMProfile

interface ProfileFactory {

    fun overrideFromConfiguration(profile: CloudLLMProfile): CloudLLMProfile
}
