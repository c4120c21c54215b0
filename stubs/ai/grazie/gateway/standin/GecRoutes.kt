// Stands in for the grammar-correction and natural-language-completion services behind the remote API gateway (and
// its one-line text completion task): routes GatewayStandIn hands on, answered from each request.
package ai.grazie.gateway.standin

import ai.grazie.api.gateway.api.gec.GecAPI
import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.api.gateway.api.trf.NlcAPI
import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.SentenceWithCorrections
import ai.grazie.gec.model.api.GecModels
import ai.grazie.gec.model.problem.Problem
import ai.grazie.gec.model.problem.SentenceWithProblems
import ai.grazie.gec.model.settings.GecSettings
import ai.grazie.gec.model.settings.LanguageSettings
import ai.grazie.gec.model.settings.Setting
import ai.grazie.gec.model.settings.SettingStructure
import ai.grazie.gec.model.settings.StyleProfile
import ai.grazie.gec.model.settings.UserSettings
import ai.grazie.nlc.SentenceWithCompletions
import ai.grazie.nlc.YoutrackIssueDescriptionContext
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.KSerializer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * The correction routes, which mark repeated words ("the the") unless the active style profile turns that check
 * off, the style profiles of the one user served, and the completion routes, which finish the last word with a
 * longer word of the text.
 */
internal class GecRoutes {
    private var user = UserSettings(listOf(StyleProfile(SettingStructure.defaultProfileId())), SettingStructure.defaultProfileId())

    /** Answers [route] with [body] on [exchange]; false when [route] is none of these. */
    fun handle(exchange: HttpExchange, route: String, body: String): Boolean {
        when (route) {
            GecAPI.Correct.V2.path, GecAPI.Correct.V3.path -> {
                val request = JSON.Default.parse(GecAPI.Correct.V2.Request.serializer(), body)
                val corrections = request.sentences.map { SentenceWithProblems(it, problems(it, request.services, user)) }
                exchange.json(GecAPI.Correct.V2.Response.serializer(), GecAPI.Correct.V2.Response(corrections))
            }
            GecAPI.Correct.V4.path -> {
                val request = JSON.Default.parse(GecAPI.Correct.V4.Request.serializer(), body)
                val corrections = request.sentences.map { SentenceWithProblems(it.text, problems(it.text, request.services, request.userSettings ?: user)) }
                exchange.json(GecAPI.Correct.V4.Response.serializer(), GecAPI.Correct.V4.Response(corrections))
            }
            GecAPI.Correct.V1.path -> {
                val request = JSON.Default.parse(GecModels.Correct.V1.Request.serializer(), body)
                val corrections = request.texts.map { text ->
                    val problems = problems(text, request.services, user)
                    SentenceWithCorrections(text, if (problems.isEmpty()) emptyList() else listOf(corrected(text, problems)))
                }
                exchange.json(GecModels.Correct.V1.Response.serializer(), GecModels.Correct.V1.Response(corrections))
            }
            GecAPI.CorrectText.V1.path -> {
                val request = JSON.Default.parse(GecModels.CorrectText.V1.Request.serializer(), body)
                // The paragraphs make one text, a line each; a sentence ends after . ! ? and the spaces behind, or a line
                val text = request.paragraphs.joinToString("\n") { it.text }
                val boundaries = Regex("[.!?]\\s*|\n").findAll(text).map { it.range.last + 1 }.toList()
                val response = GecModels.CorrectText.V1.Response(problems(text, request.services, request.userSettings ?: user), listOf(Language.ENGLISH), boundaries)
                exchange.json(GecModels.CorrectText.V1.Response.serializer(), response)
            }
            GecAPI.Settings.Get.V2.path ->
                exchange.json(GecAPI.Settings.Get.V2.Response.serializer(), GecAPI.Settings.Get.V2.Response(GecSettings(STRUCTURE, user)))
            GecAPI.Settings.CreateProfile.V1.path -> {
                val request = JSON.Default.parse(GecAPI.Settings.CreateProfile.V1.Request.serializer(), body)
                if (profile(request.newProfileId) != null) return exchange.refuse("profile ${request.newProfileId} exists")
                val from = request.fromProfileId?.let { profile(it) ?: return exchange.refuse("no profile $it") }
                user = user.copy(profiles = user.profiles + StyleProfile(request.newProfileId, from?.values ?: emptyMap()))
                exchange.json(GecAPI.Settings.CreateProfile.V1.Response.serializer(), GecAPI.Settings.CreateProfile.V1.Response(user))
            }
            GecAPI.Settings.UpdateProfile.V1.path -> {
                val request = JSON.Default.parse(GecAPI.Settings.UpdateProfile.V1.Request.serializer(), body)
                val old = request.oldProfileId ?: request.update.id
                if (profile(old) == null) return exchange.refuse("no profile $old")
                val active = if (user.activeProfileId == old) request.update.id else user.activeProfileId
                user = UserSettings(user.profiles.map { if (it.id == old) request.update else it }, active)
                exchange.json(GecAPI.Settings.UpdateProfile.V1.Response.serializer(), GecAPI.Settings.UpdateProfile.V1.Response(user))
            }
            GecAPI.Settings.DeleteProfile.V1.path -> {
                val request = JSON.Default.parse(GecAPI.Settings.DeleteProfile.V1.Request.serializer(), body)
                val deleted = profile(request.profileId) ?: return exchange.refuse("no profile ${request.profileId}")
                val rest = user.profiles - deleted
                if (rest.isEmpty()) return exchange.refuse("the last profile stays")
                user = UserSettings(rest, if (user.activeProfileId == deleted.id) rest.first().id else user.activeProfileId)
                exchange.json(GecAPI.Settings.DeleteProfile.V1.Response.serializer(), GecAPI.Settings.DeleteProfile.V1.Response(user))
            }
            GecAPI.Settings.SetActiveProfile.V1.path -> {
                val request = JSON.Default.parse(GecAPI.Settings.SetActiveProfile.V1.Request.serializer(), body)
                if (profile(request.profileId) == null) return exchange.refuse("no profile ${request.profileId}")
                user = user.copy(activeProfileId = request.profileId)
                exchange.json(GecAPI.Settings.SetActiveProfile.V1.Response.serializer(), GecAPI.Settings.SetActiveProfile.V1.Response(user))
            }
            NlcAPI.Complete.V2.path -> {
                val request = JSON.Default.parse(NlcAPI.Complete.V2.Request.serializer(), body)
                exchange.json(NlcAPI.Complete.V2.Response.serializer(), NlcAPI.Complete.V2.Response(complete(request.context, "", request.context)))
            }
            NlcAPI.Complete.V3.path -> {
                val request = JSON.Default.parse(NlcAPI.Complete.V3.Request.serializer(), body)
                exchange.json(NlcAPI.Complete.V3.Response.serializer(), NlcAPI.Complete.V3.Response(complete(request.context, request.prefix, request.context + " " + request.prefix)))
            }
            NlcAPI.Complete.V4.path -> {
                val request = JSON.Default.parse(NlcAPI.Complete.V4.Request.serializer(), body)
                // The summary of the document lends its words too
                val summary = (request.completionContext as? YoutrackIssueDescriptionContext)?.documentSummary ?: ""
                val completions = complete(request.context, request.prefix, listOf(request.context, request.prefix, summary).joinToString(" "))
                exchange.json(NlcAPI.Complete.V4.Response.serializer(), NlcAPI.Complete.V4.Response(completions))
            }
            "/task/stream/v5/$ONE_LINE_TASK" -> {
                val parameters = JSON.Default.parse(TaskAPI.Stream.V5.Request.serializer(), body).parameters.data
                val prefix = parameters["prefix"]?.jsonPrimitive?.content ?: return exchange.refuse("parameter prefix is missing")
                // The first completion, in pieces of three characters
                val completion = complete("", prefix, prefix).completions.firstOrNull()?.text ?: ""
                exchange.responseHeaders.add("Content-Type", "text/event-stream")
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.bufferedWriter().use { out ->
                    for (piece in completion.chunked(3)) {
                        out.write("data: ${JsonObject(mapOf("type" to JsonPrimitive("Content"), "content" to JsonPrimitive(piece)))}\n\n")
                        out.flush()
                    }
                    out.write("data: end\n\n")
                }
            }
            else -> return false
        }
        return true
    }

    private fun profile(id: String): StyleProfile? = user.profiles.firstOrNull { it.id == id }

    // The repeated words of [text]: each second word highlighted, with the removal of it and the space before it.
    // None when [services] leave out the rules or the active profile of [settings] turns the check off.
    private fun problems(text: String, services: Set<CorrectionServiceType>?, settings: UserSettings): List<Problem> {
        val chosen = settings.profiles.firstOrNull { it.id == settings.activeProfileId }?.values?.get(REPEATS.id)
        if (services?.contains(CorrectionServiceType.RULE) == false || (chosen ?: REPEATS.default) != ON) return emptyList()
        return Regex("""\b(\w+)\s+(\1)\b""", RegexOption.IGNORE_CASE).findAll(text).map { match ->
            val first = match.groups[1]!!.range
            val second = match.groups[2]!!.range
            val removal = Problem.Replacement(TextRange(first.last + 1, second.last + 1), "")
            Problem("Repeated word", TextRange(second.first, second.last + 1), listOf(removal), CorrectionServiceType.RULE)
        }.toList()
    }

    // [text] with the first replacement of each of [problems] made, the last first so earlier ranges hold.
    private fun corrected(text: String, problems: List<Problem>): String =
        problems.map { it.replacements.first() }.sortedByDescending { it.range.start }
            .fold(text) { result, replacement -> result.replaceRange(replacement.range.start, replacement.range.endExclusive, replacement.text) }

    // The endings of the last, unfinished word of [prefix] (of [context] without one) by the longer words of [source] it begins
    private fun complete(context: String, prefix: String, source: String): SentenceWithCompletions {
        val partial = prefix.ifEmpty { context }.substringAfterLast(' ')
        val words = Regex("\\w+").findAll(source).map { it.value }.distinct()
        val endings = words.filter { partial.isNotEmpty() && it.length > partial.length && it.startsWith(partial) }.map { it.removePrefix(partial) }
        return SentenceWithCompletions(context, prefix, endings.map { SentenceWithCompletions.Completion(it) }.toList().toTypedArray())
    }

    private fun <T> HttpExchange.json(serializer: KSerializer<T>, value: T) = reply(200, JSON.Default.string(serializer, value), "application/json")

    private fun HttpExchange.refuse(reason: String): Boolean = true.also { reply(400, reason, "text/plain") }

    private fun HttpExchange.reply(status: Int, text: String, contentType: String) {
        val bytes = text.encodeToByteArray()
        responseHeaders.add("Content-Type", contentType)
        sendResponseHeaders(status, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }

    companion object {
        const val ONE_LINE_TASK = "text-one-line-complete"

        private val ON = Setting.Value("on")

        private val REPEATS = Setting("repeated-words", "Repeated words", listOf(ON, Setting.Value("off")), ON)

        private val STRUCTURE = SettingStructure(arrayOf(LanguageSettings(Language.ENGLISH, listOf(REPEATS))), emptyArray())
    }
}
