package ai.grazie.api.gateway.client.api.gec

import ai.grazie.api.gateway.api.gec.GecAPI
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.client.common.logging.withAnnotationsLog
import ai.grazie.client.common.model.HTTPResponse
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.SentenceWithCorrections
import ai.grazie.gec.model.api.GecModels
import ai.grazie.gec.model.doc.Paragraph
import ai.grazie.gec.model.problem.SentenceWithProblems
import ai.grazie.gec.model.request.ClientAbility
import ai.grazie.gec.model.settings.GecSettings
import ai.grazie.gec.model.settings.StyleProfile
import ai.grazie.gec.model.settings.UserSettings
import ai.grazie.model.cloud.AuthType
import ai.grazie.nlp.langs.Language
import ai.grazie.text.exclusions.SentenceWithExclusions
import ai.grazie.utils.json.JSON

/**
 * Client for the grammar correction endpoints: checks of sentences and texts, and the user's style
 * profiles. Null services, settings or abilities leave the choice to the server.
 */
public class GecAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json) {

    /** The problems of each of [sentences] in [lang]. */
    public suspend fun check(lang: Language, sentences: List<String>, services: Set<CorrectionServiceType>? = null): List<SentenceWithProblems> {
        val api = GecAPI.Correct.V3
        // A fresh RequestOptions is built for each call. Sending adds the default headers into the
        // options object it is given, so a shared one would keep them between calls.
        val response = send(GecAPIClientCheckInlinedSendAndGetDefaultClosure(api, json, GecAPI.Correct.V3.Request(lang, sentences, services), RequestOptions()))
        return response.get(GecAPI.Correct.V3.Response.serializer()).corrections
    }

    /** The problems of each of [sentences] in [lang], through the older endpoint. */
    public suspend fun problems(lang: Language, sentences: List<String>, services: Set<CorrectionServiceType>? = null): List<SentenceWithProblems> {
        // Takes the same arguments as check and answers the same type. Only the endpoint (V2)
        // differs.
        val api = GecAPI.Correct.V2
        val response = send(GecAPIClientProblemsInlinedSendAndGetDefaultClosure(api, json, GecAPI.Correct.V2.Request(lang, sentences, services), RequestOptions()))
        return response.get(GecAPI.Correct.V2.Response.serializer()).corrections
    }

    /** The problems of each of [sentences], whose cut-out parts are marked, checked with [userSettings]. */
    public suspend fun problemsWithExclusions(
        lang: Language, sentences: List<SentenceWithExclusions>, services: Set<CorrectionServiceType>? = null,
        userSettings: UserSettings? = null, clientAbilities: Set<ClientAbility>? = null,
    ): List<SentenceWithProblems> {
        // V4 takes sentences with their cut-out parts marked, instead of plain strings. It also
        // accepts user settings and client abilities.
        val api = GecAPI.Correct.V4
        val content = GecAPI.Correct.V4.Request(lang, sentences, services, userSettings, clientAbilities)
        val response = send(GecAPIClientProblemsWithExclusionsInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        return response.get(GecAPI.Correct.V4.Response.serializer()).corrections
    }

    /** The corrected versions of each of [texts] in [lang]. */
    public suspend fun correct(lang: Language, texts: List<String>, services: Set<CorrectionServiceType>? = null): List<SentenceWithCorrections> {
        val api = GecAPI.Correct.V1
        // The request and response types come from GecModels, not GecAPI, unlike those of check
        // and problems.
        val response = send(GecAPIClientCorrectInlinedSendAndGetDefaultClosure(api, json, GecModels.Correct.V1.Request(lang, texts, services), RequestOptions()))
        return response.get(GecModels.Correct.V1.Response.serializer()).corrections
    }

    /** The problems of the text made of [paragraphs], with the languages found and where its sentences end. */
    public suspend fun correctText(
        paragraphs: List<Paragraph>, services: Set<CorrectionServiceType>? = null,
        userSettings: UserSettings? = null, clientAbilities: Set<ClientAbility>? = null,
    ): GecModels.CorrectText.V1.Response {
        val api = GecAPI.CorrectText.V1
        val content = GecModels.CorrectText.V1.Request(paragraphs, services, userSettings, clientAbilities)
        val response = send(GecAPIClientCorrectTextInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        // The whole response is returned, not one field of it, because it carries more than the
        // problems.
        return response.get(GecModels.CorrectText.V1.Response.serializer())
    }

    /** The settings offered and the user's choices. */
    public suspend fun settings(clientAbilities: Set<ClientAbility>? = null): GecSettings {
        val api = GecAPI.Settings.Get.V2
        val response = send(GecAPIClientSettingsInlinedSendAndGetDefaultClosure(api, json, GecAPI.Settings.Get.V2.Request(clientAbilities), RequestOptions()))
        return response.get(GecAPI.Settings.Get.V2.Response.serializer()).gecSettings
    }

    /** Adds the profile [newProfileId], a copy of [fromProfileId] or empty. */
    public suspend fun createProfile(newProfileId: String, fromProfileId: String?, clientAbilities: Set<ClientAbility>? = null): UserSettings {
        // fromProfileId has no default, so every caller has to choose between a copy and an empty
        // profile.
        val api = GecAPI.Settings.CreateProfile.V1
        val content = GecAPI.Settings.CreateProfile.V1.Request(newProfileId, fromProfileId, clientAbilities)
        val response = send(GecAPIClientCreateProfileInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        return response.get(GecAPI.Settings.CreateProfile.V1.Response.serializer()).userSettings
    }

    /** Puts [update] in place of the profile [oldProfileId] (by default the one with the id of [update]). */
    public suspend fun updateProfile(update: StyleProfile, oldProfileId: String? = null, clientAbilities: Set<ClientAbility>? = null): UserSettings {
        val api = GecAPI.Settings.UpdateProfile.V1
        // A null oldProfileId replaces the profile with update's own id. A different id replaces
        // that profile with update, under update's id.
        val content = GecAPI.Settings.UpdateProfile.V1.Request(update, oldProfileId, clientAbilities)
        val response = send(GecAPIClientUpdateProfileInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        return response.get(GecAPI.Settings.UpdateProfile.V1.Response.serializer()).userSettings
    }

    /**
     * Removes profileId. Like the other profile calls, it answers the user's settings from the
     * server.
     */
    public suspend fun deleteProfile(profileId: String, clientAbilities: Set<ClientAbility>? = null): UserSettings {
        val api = GecAPI.Settings.DeleteProfile.V1
        val content = GecAPI.Settings.DeleteProfile.V1.Request(profileId, clientAbilities)
        val response = send(GecAPIClientDeleteProfileInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        return response.get(GecAPI.Settings.DeleteProfile.V1.Response.serializer()).userSettings
    }

    /** Makes [profileId] the profile the checks use. */
    public suspend fun setActiveProfile(profileId: String, clientAbilities: Set<ClientAbility>? = null): UserSettings {
        val api = GecAPI.Settings.SetActiveProfile.V1
        val content = GecAPI.Settings.SetActiveProfile.V1.Request(profileId, clientAbilities)
        // The answer's settings reflect the new active profile, so callers can take them in place
        // of their own copy.
        val response = send(GecAPIClientSetActiveProfileInlinedSendAndGetDefaultClosure(api, json, content, RequestOptions()))
        return response.get(GecAPI.Settings.SetActiveProfile.V1.Response.serializer()).userSettings
    }

    // Runs [call] on this client, its answer annotations logged
    private suspend fun send(call: suspend (SuspendableCloudClient) -> HTTPResponse): HTTPResponse =
        withAnnotationsLog { call(this) }
}
