/*
 * Combines several LLMServiceProvider instances into one, exposing all their profiles and routing
 * each service request to the first provider that accepts the profile.
 */
package ai.grazie.llm.provider.common

import ai.grazie.llm.services.LLMService
import ai.grazie.llm.services.LLMServiceProvider
import ai.grazie.model.llm.profile.LLMProfile

internal class AggregatedLLMServiceProvider(
    private val providers: List<LLMServiceProvider>
) : LLMServiceProvider {
    /**
     * Recomputed on every read by concatenating in provider order, with no removal of duplicates.
     */
    override val profiles: List<LLMProfile>
        get() = providers.flatMap { it.profiles }

    /**
     * Provider order decides ties: with providers [A, B] both supporting a profile, A serves it.
     * If no provider supports it, error throws IllegalStateException.
     */
    override fun service(profile: LLMProfile): LLMService =
        (providers.firstOrNull { it.isSupportedProfile(profile) } ?: error("Cannot find LLM provider: $profile"))
            .service(profile)
}
