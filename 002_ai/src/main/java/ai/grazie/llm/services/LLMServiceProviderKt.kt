package ai.grazie.llm.services

import ai.grazie.model.cloud.exceptions.badRequest
import ai.grazie.model.llm.profile.LLMProfile
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.utils.LLMProfilesAccessLevel

/**
 * Retrieves the [LLMChatService] service that matches the input [LLMProfileID],
 * or throws an error if there isn't a match.
 *
 * @param profileID The [LLMProfileID] used to check if the service provides support.
 */
public fun LLMServiceProvider.getChat(profileID: LLMProfileID): LLMChatService {
    // A missing service becomes a bad-request error, so callers never get null and an unknown ID
    // is reported as a client error.
    return getChats(profileID) ?: badRequest("No profile with ID $profileID")
}

/**
 * Retrieves the [LLMCompletionService] service that matches the input [LLMProfileID],
 * or throws an error if there isn't a match.
 *
 * @param profileID The [LLMProfileID] used to check if the service provides support.
 */
public fun LLMServiceProvider.getCompletion(profileID: LLMProfileID): LLMCompletionService {
    // Same rule as getChat: a null from completions turns into a bad-request error instead of
    // being returned.
    return completions(profileID) ?: badRequest("No profile with ID $profileID")
}

/**
 *  Retrieves the supported [LLMProfile] instances from the profile provider based on the provided [LLMProfilesAccessLevel] access level.
 *
 *  If [LLMProfilesAccessLevel] is [LLMProfilesAccessLevel.Dev], obtains all supported Profiles
 *  If [LLMProfilesAccessLevel] is [LLMProfilesAccessLevel.Experimental], obtains Profiles deployed up to the Experimental environment.
 *  If [LLMProfilesAccessLevel] is [LLMProfilesAccessLevel.Stable], obtains Profiles deployed up to the Stable environment.
 *
 *  @param accessLevel The one that defines which deployment environment will the profile be filtered for.
 */
public fun LLMServiceProvider.getSupportedProfiles(
    accessLevel: LLMProfilesAccessLevel
): List<LLMProfile> {
    return when(accessLevel) {
        LLMProfilesAccessLevel.Dev -> profiles
        // Experimental keeps every profile that is not dev-only, so it is a superset of Stable; a
        // profile that is neither dev nor stable still lands here.
        LLMProfilesAccessLevel.Experimental -> profiles.filterNot { it.checkIfDev() }
        // Stable keeps only profiles that pass the stable check, which excludes experimental ones
        // too.
        LLMProfilesAccessLevel.Stable -> profiles.filter { it.checkIfStable() }
    }
}

/**
 * Retrieves the [LLMProfile] instance that matches the input [LLMProfileID],
 * or throws an error if there isn't a match.
 *
 * @param profileID The [LLMProfileID] used to obtain the profile.
 */
public fun LLMProfileProvider.getProfileOrFail(profileID: LLMProfileID): LLMProfile {
    // Unlike the service lookups, a missing profile raises a plain IllegalStateException, not a
    // bad-request error.
    return profile(profileID) ?: error("Failed to get $profileID")
}
