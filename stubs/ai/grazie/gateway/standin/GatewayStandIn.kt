// Stands in for the remote API gateway that the ai.grazie.api.gateway clients call: a loopback HTTP server
// (JDK com.sun.net.httpserver) serving the routes of the task, NER, translation, embedding, definition, feedback,
// completion, quota and enterprise-quota services with answers computed from each request.
package ai.grazie.gateway.standin

import ai.grazie.api.gateway.api.EnterpriseQuotaAPI
import ai.grazie.api.gateway.api.FeedbackAPI
import ai.grazie.api.gateway.api.QuotaAPI
import ai.grazie.api.gateway.api.ccmc.CcmcApi
import ai.grazie.ccmc.CompleteRequest
import ai.grazie.ccmc.CompleteResponse
import ai.grazie.ccmc.CompletionMeta
import ai.grazie.ccmc.SkipReason
import ai.grazie.ccmc.StopReason
import ai.grazie.api.gateway.api.meta.DefAPI
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.def.WordDefinition
import ai.grazie.license.LicenseID
import ai.grazie.quota.Quota
import ai.grazie.quota.QuotaExtension
import ai.grazie.quota.QuotaID
import ai.grazie.quota.QuotaRefill
import ai.grazie.quota.QuotaTariff
import ai.grazie.utils.mpp.money.Credit
import ai.grazie.utils.mpp.number.FixedPrecisionFloat
import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicInteger
import ai.grazie.api.gateway.api.meta.EmbAPI
import ai.grazie.api.gateway.api.meta.NerAPI
import ai.grazie.api.gateway.api.task.TaskAPI
import ai.grazie.api.gateway.api.trf.NmtAPI
import ai.grazie.emb.DoubleTextEmbedding
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.ner.model.SentenceWithNERAnnotations
import ai.grazie.ner.model.SentenceWithNERAnnotations.Annotation
import ai.grazie.nmt.SentenceWithTranslation
import ai.grazie.text.TextRange
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import ai.grazie.gen.tasks.code.complete.ase2025.CodeCompleteAse2025TaskDescriptor
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskDescriptor
import ai.grazie.gen.tasks.code.nep.NextEditPredictionTaskDescriptor
import ai.grazie.gen.tasks.code.nep.NextEditPredictionV2TaskDescriptor
import ai.grazie.gen.tasks.code.nes.NextEditSuggestionTaskDescriptor
import ai.grazie.gen.tasks.support.rasa.RasaTaskDescriptor
import ai.grazie.gen.tasks.text.aiAgent.TextAiAgentTaskDescriptor
import ai.grazie.gen.tasks.text.webCrawl.WebScrapeTaskDescriptor

/**
 * The gateway on the loopback address at a free port; [url] is its base URL. A request without the header
 * [TOKEN_HEADER] = [token] is refused with 401.
 */
class GatewayStandIn(private val token: String) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** The users the enterprise quota is enabled for, as last set. */
    @Volatile
    var enterpriseMembers: List<String> = emptyList()
        private set

    /** The feedback texts reported so far. */
    val feedback: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    // Each served request spends one credit of the quota
    private val served = AtomicInteger()

    private val gec = GecRoutes()
    private val attributes = AttributeRoutes()

    val url: String get() = "http://${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    override fun close() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        if (exchange.requestHeaders.getFirst(TOKEN_HEADER) != token) return exchange.answer(401, "missing or wrong token")
        // Routes are below /<auth type>/<auth version>
        val route = exchange.requestURI.path.split('/').drop(3).joinToString("/", prefix = "/")
        val body = exchange.requestBody.readBytes().decodeToString()
        exchange.responseHeaders.add(AnnotationLogger.HEADER, "served $route")
        val spent = served.incrementAndGet()
        if (gec.handle(exchange, route, body)) return
        if (attributes.handle(exchange, route, body)) return
        if (LlmRoutes.serve(exchange, route, body)) return
        if (EmbArkRoutes.serve(exchange, route, body)) return
        if (WebSearchRoutes.serve(exchange, route, body)) return
        when {
            route == TaskAPI.Roster.path -> exchange.json(TaskAPI.Roster.Response.serializer(), TaskAPI.Roster.Response(TASKS.map { TaskID(TaskName(it)) }))
            route.startsWith("/task/stream/v4/") ->
                exchange.task(route.substringAfterLast('/'), JSON.Default.parse(TaskAPI.Stream.V4.Request.serializer(), body).parameters.data, """{"event_type":"end"}""")
            route.startsWith("/task/stream/v5/") ->
                exchange.task(route.substringAfterLast('/'), JSON.Default.parse(TaskAPI.Stream.V5.Request.serializer(), body).parameters.data, "end")
            route == NerAPI.Annotate.V1.path -> {
                val request = JSON.Default.parse(NerAPI.Annotate.V1.Request.serializer(), body)
                exchange.json(NerAPI.Annotate.V1.Response.serializer(), NerAPI.Annotate.V1.Response(request.sentences.map(::entities)))
            }
            route == NmtAPI.Translate.path -> {
                val request = JSON.Default.parse(NmtAPI.Translate.Request.serializer(), body)
                val dictionary = DICTIONARIES[request.fromLang.iso + "-" + request.toLang.iso]
                    ?: return exchange.answer(400, "no translation from ${request.fromLang.iso} to ${request.toLang.iso}")
                val translations = request.texts.map { text ->
                    SentenceWithTranslation(text, text.split(' ').joinToString(" ") { dictionary[it.lowercase()] ?: it })
                }
                exchange.json(NmtAPI.Translate.Response.serializer(), NmtAPI.Translate.Response(translations))
            }
            route == EmbAPI.Embed.V1.path -> {
                val request = JSON.Default.parse(EmbAPI.Embed.V1.Request.serializer(), body)
                // Each text's vector: its length, number of words and number of vowels
                val embeddings = request.texts.map { text ->
                    DoubleTextEmbedding(doubleArrayOf(text.length.toDouble(), text.split(' ').count { it.isNotEmpty() }.toDouble(), text.count { it.lowercaseChar() in "aeiou" }.toDouble()))
                }
                exchange.answer(200, CBOR.Default.bytes(EmbAPI.Embed.V1.Response.serializer(), EmbAPI.Embed.V1.Response(embeddings)), "application/cbor")
            }
            route == EnterpriseQuotaAPI.UpdateMembers.path -> {
                enterpriseMembers = JSON.Default.parse(EnterpriseQuotaAPI.UpdateMembers.Request.serializer(), body).enabledUsers
                exchange.answer(200, "")
            }
            route == CcmcApi.V1.Commit.path || route == CcmcApi.V1.Chat.path -> {
                val request = JSON.Default.parse(CompleteRequest.serializer(), body)
                exchange.json(CompleteResponse.serializer(), complete(request.prefix, if (route == CcmcApi.V1.Commit.path) COMMIT_WORDS else CHAT_WORDS))
            }
            route == DefAPI.Define.V2.path -> {
                val request = JSON.Default.parse(DefAPI.Define.V2.Request.serializer(), body)
                val word = request.text.substring(request.interval.start, request.interval.endExclusive)
                val definition = WordDefinition(word, DEFINITIONS[word.lowercase()] ?: emptyList())
                exchange.json(DefAPI.Define.V2.Response.serializer(), DefAPI.Define.V2.Response(definition))
            }
            route == FeedbackAPI.Report.path -> {
                val text = JSON.Default.parse(FeedbackAPI.Report.Request.serializer(), body).feedback.text
                if (text.isNotBlank()) feedback.add(text)
                exchange.json(FeedbackAPI.Report.Response.serializer(), FeedbackAPI.Report.Response(text.isNotBlank()))
            }
            route == QuotaAPI.Get.path -> {
                @Suppress("DEPRECATION")
                val quota = Quota(LicenseID("stand-in"), credits(spent), credits(MAXIMUM), null, QuotaID("stand-in"))
                exchange.json(QuotaAPI.Get.Response.serializer(), QuotaAPI.Get.Response(quota))
            }
            route == QuotaAPI.Metadata.Refill.path ->
                exchange.json(QuotaAPI.Metadata.Refill.Response.serializer(), QuotaAPI.Metadata.Refill.Response(QuotaRefill(credits(spent), null)))
            route == QuotaAPI.Metadata.Tariff.path ->
                exchange.json(QuotaAPI.Metadata.Tariff.Response.serializer(), QuotaAPI.Metadata.Tariff.Response(QuotaTariff("stand-in", credits(MAXIMUM))))
            route == QuotaAPI.Metadata.Extensions.path -> {
                // One extension of 100 credits per enterprise member
                val extensions = enterpriseMembers.map { QuotaExtension(credits(100), null) }
                exchange.json(QuotaAPI.Metadata.Extensions.Response.serializer(), QuotaAPI.Metadata.Extensions.Response(extensions))
            }
            else -> exchange.answer(404, "no route $route")
        }
    }

    // Streams the words of the "text" parameter (else of the first text parameter) upper-cased, one event each, then
    // the end marker.
    private fun HttpExchange.task(name: String, parameters: Map<String, kotlinx.serialization.json.JsonElement>, end: String) {
        if (name !in TASKS) return answer(404, "no task $name")
        val text = (parameters["text"] ?: parameters.values.firstOrNull { it is JsonPrimitive && it.isString })?.jsonPrimitive?.content
            ?: return answer(400, "parameter text is missing")
        responseHeaders.add("Content-Type", "text/event-stream")
        sendResponseHeaders(200, 0)
        responseBody.bufferedWriter().use { out ->
            for (word in text.split(' ').filter { it.isNotEmpty() }) {
                out.write("data: {\"type\":\"Content\",\"content\":\"${word.uppercase()}\"}\n\n")
                out.flush()
            }
            out.write("data: $end\n\n")
        }
    }

    // Completes the last, unfinished word of the prefix with the first known word it begins
    private fun complete(prefix: String, words: List<String>): CompleteResponse {
        val partial = prefix.substringAfterLast(' ')
        val word = words.firstOrNull { partial.isNotEmpty() && it.startsWith(partial) && it != partial }
        val completion = word?.removePrefix(partial) ?: ""
        val meta = when {
            prefix.isBlank() -> CompletionMeta(completion, skipReason = SkipReason.EmptyPrefix)
            word == null -> CompletionMeta(completion, skipReason = SkipReason.NoCandidates)
            else -> CompletionMeta(completion, stopReason = StopReason.Stop, tokens = listOf(completion))
        }
        return CompleteResponse(completion, meta)
    }

    // Capitalised words that do not open the sentence are persons; words with an @ are e-mail addresses.
    private fun entities(sentence: String): SentenceWithNERAnnotations {
        val annotations = Regex("\\S+").findAll(sentence).mapNotNull { match ->
            val word = match.value.trimEnd('.', ',', '!', '?')
            val range = TextRange(match.range.first, match.range.first + word.length)
            when {
                '@' in word -> Annotation(range, Annotation.Label.EMAIL)
                match.range.first > 0 && word.first().isUpperCase() -> Annotation(range, Annotation.Label.PERSON)
                else -> null
            }
        }.toList()
        return SentenceWithNERAnnotations(sentence, annotations.toTypedArray())
    }

    private fun credits(n: Int) = Credit(FixedPrecisionFloat(BigDecimal(n)))

    private fun <T> HttpExchange.json(serializer: kotlinx.serialization.KSerializer<T>, value: T) =
        answer(200, JSON.Default.bytes(serializer, value), "application/json")

    private fun HttpExchange.answer(status: Int, text: String) = answer(status, text.encodeToByteArray(), "text/plain")

    private fun HttpExchange.answer(status: Int, bytes: ByteArray, contentType: String) {
        responseHeaders.add("Content-Type", contentType)
        sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.use { it.write(bytes) }
    }

    companion object {
        const val TOKEN_HEADER = "Grazie-Authenticate-JWT"

        // The generated task definitions are served too
        private val TASKS = listOf("text-upper") + listOf(
            TextAiAgentTaskDescriptor, WebScrapeTaskDescriptor, NextEditSuggestionTaskDescriptor, CodeCompleteMellumTaskDescriptor,
            CodeCompleteAse2025TaskDescriptor, NextEditPredictionTaskDescriptor, NextEditPredictionV2TaskDescriptor, RasaTaskDescriptor,
        ).map { it.taskName }

        private const val MAXIMUM = 1000

        private val COMMIT_WORDS = listOf("Fix", "Refactor", "README", "tests", "typo", "dependencies")
        private val CHAT_WORDS = listOf("Hello", "please", "explain", "thanks")

        private val DEFINITIONS = mapOf(
            "house" to listOf("a building for people to live in"),
            "gateway" to listOf("an opening that can be closed by a gate", "a node that connects two networks"),
        )

        private val DICTIONARIES = mapOf(
            "en-de" to mapOf("good" to "gut", "morning" to "Morgen", "the" to "der", "house" to "Haus", "is" to "ist", "big" to "groß"),
        )
    }
}
