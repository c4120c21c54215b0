/*
 * Tests the correction, style-profile, completion and task clients against one GatewayStandIn
 * server. The tests check problem ranges, corrections and sentence boundaries, and that style
 * profiles switch rules on and off. They also check completions of the last word, streamed task
 * answers for several task descriptors, and strict decoding of AuthJBAInfo. Every test shares one
 * server and one client for the class's lifetime, so stored profile settings carry over from test
 * to test.
 */
package ai.grazie.api.gateway.client

import ai.grazie.gen.tasks.code.complete.ase2025.CodeCompleteAse2025TaskDescriptor
import ai.grazie.gen.tasks.code.complete.ase2025.CodeCompleteAse2025TaskParams
import ai.grazie.gen.tasks.code.complete.ase2025.ContextItem
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskDescriptor
import ai.grazie.gen.tasks.code.complete.mellum.CodeCompleteMellumTaskParams
import ai.grazie.gen.tasks.code.nep.HistoryItemV2
import ai.grazie.gen.tasks.code.nep.NextEditPredictionTaskDescriptor
import ai.grazie.gen.tasks.code.nep.NextEditPredictionTaskParams
import ai.grazie.gen.tasks.code.nep.NextEditPredictionV2TaskDescriptor
import ai.grazie.gen.tasks.code.nep.NextEditPredictionV2TaskParams
import ai.grazie.gen.tasks.code.nes.NextEditSuggestionTaskDescriptor
import ai.grazie.gen.tasks.code.nes.NextEditSuggestionTaskParams
import ai.grazie.gen.tasks.support.rasa.RasaTaskDescriptor
import ai.grazie.gen.tasks.support.rasa.RasaTaskParams
import ai.grazie.gen.tasks.text.aiAgent.TextAiAgentTaskDescriptor
import ai.grazie.gen.tasks.text.aiAgent.TextAiAgentTaskParams
import ai.grazie.gen.tasks.text.webCrawl.WebScrapeTaskDescriptor
import ai.grazie.gen.tasks.text.webCrawl.WebScrapeTaskParams
import ai.grazie.gen.tasks.code.nes.HistoryItem as NesHistoryItem

import ai.grazie.api.gateway.client.api.AuthJBAInfo
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInClient
import ai.grazie.gec.model.CorrectionServiceType
import ai.grazie.gec.model.doc.Paragraph
import ai.grazie.gec.model.problem.Problem
import ai.grazie.gec.model.settings.Setting
import ai.grazie.gec.model.settings.StyleProfile
import ai.grazie.gen.tasks.text.complete.oneLine.trfNlc.TextOneLineCompleteTaskDescriptor
import ai.grazie.gen.tasks.text.complete.oneLine.trfNlc.TextOneLineCompleteTaskParams
import ai.grazie.model.auth.GrazieUserState
import ai.grazie.nlc.YoutrackIssueDescriptionContext
import ai.grazie.nlp.langs.Language
import ai.grazie.text.TextRange
import ai.grazie.text.exclusions.SentenceWithExclusions
import ai.grazie.utils.json.JSON
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class CorrectionCompletionClientsTest {
    /**
     * The server is created with a token, and the client below is built from that same server.
     */
    private val server = GatewayStandIn(token = "secret")

    private val gateway = standInClient(server)

    /**
     * Closes the shared server once every test has run.
     */
    @AfterAll
    fun stop() = server.close()

    @Test
    fun `checks and corrections find the repeated word`() = runBlocking {
        val gec = gateway.gec()
        val problem = Problem("Repeated word", TextRange(10, 13), listOf(Problem.Replacement(TextRange(9, 13), "")), CorrectionServiceType.RULE)
        val checked = gec.check(Language.ENGLISH, listOf("I saw the the cat."))
        assertEquals(listOf(problem), checked.single().problems)
        // problems and problemsWithExclusions must report exactly what check reported for the same
        // sentence.
        assertEquals(checked, gec.problems(Language.ENGLISH, listOf("I saw the the cat.")))
        assertEquals(checked, gec.problemsWithExclusions(Language.ENGLISH, listOf(SentenceWithExclusions("I saw the the cat."))))
        // Applying the replacement gives the single corrected sentence.
        assertEquals(listOf("I saw the cat."), gec.correct(Language.ENGLISH, listOf("I saw the the cat.")).single().corrections)
        // Asked for spelling only, the rules do not run
        assertEquals(emptyList(), gec.check(Language.ENGLISH, listOf("I saw the the cat."), setOf(CorrectionServiceType.SPELL)).single().problems)
        // Ranges and sentence ends count in the whole text, its paragraphs a line each
        val text = gec.correctText(listOf(Paragraph("Hello."), Paragraph("It is is fine.")))
        // "Hello." plus its line break is 7 characters, so the second paragraph starts at 7. Its
        // second "is" then sits at 13 to 15.
        assertEquals(listOf(TextRange(13, 15)), text.corrections.map { it.highlight })
        // Sentence ends fall at 7 and at 7 + 14 = 21, where 14 is the length of "It is is fine.".
        assertEquals(listOf(7, 21), text.sentenceBoundaries)
    }

    @Test
    fun `style profiles rule the checks`() = runBlocking {
        val gec = gateway.gec()
        // The currently active profile id is kept so the test can later return to it.
        val default = gec.settings().userSettings.activeProfileId
        // The new profile, copied from the default, is listed after it.
        assertEquals(listOf(default, "lax"), gec.createProfile("lax", default).profiles.map { it.id })
        val off = mapOf("repeated-words" to Setting.Value("off"))
        // Updating "lax" with a profile named "relaxed" replaces it; drop(1) skips the default
        // profile.
        assertEquals(listOf(StyleProfile("relaxed", off)), gec.updateProfile(StyleProfile("relaxed", off), "lax").profiles.drop(1))
        assertEquals("relaxed", gec.setActiveProfile("relaxed").activeProfileId)
        // With repeated-words off in the active profile, the repeated "the the" is no longer
        // reported.
        assertEquals(emptyList(), gec.check(Language.ENGLISH, listOf("the the")).single().problems)
        val settings = gec.settings()
        // The settings structure has one group holding only the repeated-words setting.
        assertEquals(listOf("repeated-words"), settings.structure.settings.single().settings.map { it.id })
        // Settings sent with a request rule over the stored ones
        val strict = settings.userSettings.copy(activeProfileId = default)
        // Settings that name the default profile as active bring back the one repeated-word
        // problem, even though "relaxed" is still the stored active profile.
        assertEquals(1, gec.problemsWithExclusions(Language.ENGLISH, listOf(SentenceWithExclusions("the the")), userSettings = strict).single().problems.size)
        // Deleting the active profile makes the first one left active
        assertEquals(default, gec.deleteProfile("relaxed").activeProfileId)
    }

    @Test
    fun `completions finish the last word from the text`() = runBlocking {
        val nlc = gateway.nlc()
        // With no separate prefix, the text's last word "won" is the prefix; "wonderful" earlier
        // in the text supplies "derful".
        assertEquals(listOf("derful"), nlc.completeWithoutPrefix("A wonderful day, won", Language.ENGLISH).completions.map { it.text })
        // The prefix "wea" is completed from "weather" in the context text.
        assertEquals(listOf("ther"), nlc.complete("The weather is fine.", "Such wea", Language.ENGLISH).completions.map { it.text })
        val issue = YoutrackIssueDescriptionContext("Crash on startup")
        // The issue context supplies "startup", which completes the prefix "star".
        assertEquals(listOf("tup"), nlc.complete("It fails.", "On star", Language.ENGLISH, issue).completions.map { it.text })
    }

    @Test
    fun `one-line completion task streams its completion`() = runBlocking {
        val call = TextOneLineCompleteTaskDescriptor.createCallData(TextOneLineCompleteTaskParams("Our gateway serves the gat", "en"))
        // The streamed chunks, joined with no separator, must give the rest of "gateway".
        assertEquals("eway", gateway.tasks().executeV2(call).map { it.content }.toList().joinToString(""))
    }

    @Test
    fun `each task definition's call runs through the tasks client and streams its answer`() = runBlocking {
        // Each descriptor builds the call data that the generic tasks client runs.
        val calls = listOf(
            TextAiAgentTaskDescriptor.createCallData(TextAiAgentTaskParams("plan a trip")),
            WebScrapeTaskDescriptor.createCallData(WebScrapeTaskParams("https://example.org")),
            RasaTaskDescriptor.createCallData(RasaTaskParams("reset password")),
            CodeCompleteMellumTaskDescriptor.createCallData(CodeCompleteMellumTaskParams("val x = ", "", "a.kt", "kotlin")),
            CodeCompleteAse2025TaskDescriptor.createCallData(
                CodeCompleteAse2025TaskParams("def f", "", CodeCompleteAse2025TaskParams.Language.PYTHON, "a.py", 64, null, false, listOf(ContextItem("b.py", "x = 1"))),
            ),
            NextEditSuggestionTaskDescriptor.createCallData(NextEditSuggestionTaskParams("a.kt", "fun f", "", "", "", listOf(NesHistoryItem("a.kt", "-a\n+b")))),
            NextEditPredictionTaskDescriptor.createCallData(NextEditPredictionTaskParams("a.kt", "fun g", "", "", "")),
            NextEditPredictionV2TaskDescriptor.createCallData(NextEditPredictionV2TaskParams("a.kt", "fun h", "", "", "", listOf(HistoryItemV2("a.kt", "+c")))),
        )
        // Each call's streamed chunks are joined with spaces.
        val answers = calls.map { gateway.tasks().executeV2(it).map { data -> data.content }.toList().joinToString(" ") }
        // The expected answers are upper-cased text from each call: the first text parameter, or
        // the file name for the three edit calls.
        assertEquals(listOf("PLAN A TRIP", "HTTPS://EXAMPLE.ORG", "RESET PASSWORD", "VAL X =", "DEF F", "A.KT", "A.KT", "A.KT"), answers)
    }

    @Test
    fun `auth info needs both the user state and the token`() {
        // Both userState and token are needed: a JSON object without the token fails to decode
        // with SerializationException.
        val info = JSON.Default.parse(AuthJBAInfo.serializer(), """{"userState":"Registered","token":"t"}""")
        assertEquals(AuthJBAInfo(GrazieUserState.Registered, "t"), info)
        assertFailsWith<SerializationException> { JSON.Default.parse(AuthJBAInfo.serializer(), """{"userState":"Registered"}""") }
    }
}
