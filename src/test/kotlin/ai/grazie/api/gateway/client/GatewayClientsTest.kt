/*
 * Tests many gateway sub-clients over HTTP, each through a SuspendableAPIGatewayClient built for
 * the GatewayStandIn server's URL. The clients covered include tasks, NER, translation,
 * embeddings, attributes, enterprise quota, commit and chat completion, definitions, feedback and
 * quota. They also cover the annotation logger and the exceptions raised for refused requests.
 * Each call to gateway() makes a new client, while one server lasts for the whole class. Some
 * tests check what the server recorded, such as the enterprise members and accepted feedback.
 */
package ai.grazie.api.gateway.client

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.time.Timestamp

import ai.grazie.ccmc.CompleteRequest
import ai.grazie.ccmc.SkipReason
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.feedback.FeedbackBody
import ai.grazie.text.TextRange
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.task.TaskCallData
import ai.grazie.model.task.api.TaskCall
import ai.grazie.model.task.id.TaskID
import ai.grazie.model.task.id.TaskName
import ai.grazie.ner.model.SentenceWithNERAnnotations.Annotation
import ai.grazie.nlp.langs.Language
import ai.grazie.utils.data.DataHolder
import ai.grazie.utils.data.fromMap
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.JsonPrimitive
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import kotlin.test.assertContains
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class GatewayClientsTest {
    private val server = GatewayStandIn(token = "secret")

    /**
     * With a null token no auth header is sent; the last test uses this to provoke a 401.
     */
    private fun gateway(token: String? = "secret") = SuspendableAPIGatewayClient(
        PlatformUrl(server.url),
        AuthType.User,
        SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, token?.let { mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to it) } ?: emptyMap()),
    )

    @AfterAll
    fun stop() = server.close()

    @Test
    fun `tasks roster and both stream formats`() = runBlocking {
        val tasks = gateway().tasks()
        assertContains(tasks.roster().ids, TaskID(TaskName("text-upper")))
        val text = mapOf("text" to JsonPrimitive("hello small world"))
        // The current stream format gives one upper-cased chunk per word.
        val v5 = tasks.executeV2(TaskCall("text-upper", text)).map { it.content }.toList()
        assertEquals(listOf("HELLO", "SMALL", "WORLD"), v5)
        @Suppress("DEPRECATION")
        val v4 = tasks.execute(TaskCallData(TaskName("text-upper"), DataHolder.fromMap(text))).map { it.content }.toList()
        assertEquals(v5, v4)
    }

    @Test
    fun `ner finds persons and e-mails`() = runBlocking {
        val result = gateway().ner().annotate(Language.ENGLISH, listOf("Ask Alice at alice@example.org."))
        // Annotation ranges end exclusively, so substring of start to endExclusive recovers each
        // annotated text.
        assertEquals(listOf(Annotation.Label.PERSON to "Alice", Annotation.Label.EMAIL to "alice@example.org"),
            result.single().annotations.map { it.label to result.single().text.substring(it.range.start, it.range.endExclusive) })
    }

    @Test
    fun `nmt translates word by word`() = runBlocking {
        @Suppress("DEPRECATION")
        val result = gateway().nmt().translate(listOf("the house is big"), Language.ENGLISH, Language.GERMAN)
        // Each word is translated on its own, which is why "the" becomes "der" before "Haus".
        assertEquals("der Haus ist groß", result.single().translation)
    }

    @Test
    fun `embeddings come back in CBOR`() = runBlocking {
        val result = gateway().emb().embed(listOf("one two", "a"))
        // The CBOR answer gives one vector per input text, compared here as lists of doubles.
        assertEquals(listOf(listOf(7.0, 2.0, 3.0), listOf(1.0, 1.0, 1.0)), result.map { it.values.toList() })
    }

    @Test
    fun `attributes are stored, read back by kind and deleted`() = runBlocking {
        val attributes = gateway().attributes()
        val theme = Attributes.Key.Text("user.theme")
        val visits = Attributes.Key.Long("user.visits")
        // store returns the key it stored under.
        assertEquals(theme, attributes.store(theme, Attributes.Value.Text("dark", Timestamp(1))))
        attributes.store(visits, Attributes.Value.Long(3, Timestamp(2)))
        assertEquals("dark", attributes.get(theme)?.value)
        // delete returns only the keys that existed, so the absent key is not in the result.
        assertEquals(setOf(visits), attributes.delete(setOf(visits, Attributes.Key.Long("user.absent"))))
        // Once deleted, the attribute reads back as null.
        assertEquals(null, attributes.get(visits))
    }

    @Test
    fun `enterprise members are updated`() = runBlocking {
        gateway().enterpriseQuota().updateMembers(listOf("ann", "bob"))
        assertEquals(listOf("ann", "bob"), server.enterpriseMembers)
    }

    @Test
    fun `commit and chat completions finish the last word`() = runBlocking {
        val ccmc = gateway().ccmc().v1()
        assertEquals("dencies", ccmc.commit(CompleteRequest("Update depen")).completion)
        assertEquals("ase", ccmc.chat(CompleteRequest("Could you ple")).completion)
        // A prefix with no candidate gives no completion, and its meta reports the NoCandidates
        // skip reason.
        assertEquals(SkipReason.NoCandidates, ccmc.commit(CompleteRequest("Update xyz")).meta.skipReason)
    }

    @Test
    fun `definitions of the word at a range`() = runBlocking {
        // The range from 4 to 9 covers "house" in "The house is big".
        val result = gateway().def().define("The house is big", TextRange(4, 9), Language.ENGLISH)
        assertEquals("house", result.word)
        assertEquals(listOf("a building for people to live in"), result.definitions)
    }

    @Test
    fun `feedback is reported and blank feedback refused`() = runBlocking {
        val feedback = gateway().feedback()
        assertEquals(true, feedback.report(FeedbackBody("chat", "works well", 5)))
        // Blank feedback is refused with false, and the server does not record it.
        assertEquals(false, feedback.report(FeedbackBody("chat", " ")))
        assertEquals(listOf("works well"), server.feedback)
    }

    @Test
    fun `quota and its metadata`() = runBlocking {
        val quota = gateway().quota()
        val before = quota.get().current.amount.asDouble()
        // The test expects every quota read to raise the current amount by exactly one.
        assertEquals(before + 1, quota.get().current.amount.asDouble())
        assertEquals("stand-in", quota.tariff().name)
        assertEquals(1000.0, quota.tariff().maximum.amount.asDouble())
    }

    @Test
    fun `answer annotations reach the logger`() = runBlocking {
        val logged = mutableListOf<String>()
        val client = gateway()
        // The logger receives the annotations the server attaches to its answers.
        client.annotationLogger = AnnotationLogger { logged += it }
        client.tasks().roster()
        assertEquals(listOf("served /task/roster"), logged)
    }

    @Test
    fun `refused requests surface as HTTP status exceptions`() = runBlocking {
        // A client with no token is refused with status 401.
        assertEquals(401, assertFailsWith<HTTPStatusException> { gateway(token = null).tasks().roster() }.status)
        // Translating from German to English is refused as a bad request.
        assertFailsWith<HTTPStatusException.BadRequest> {
            @Suppress("DEPRECATION")
            gateway().nmt().translate(listOf("x"), Language.GERMAN, Language.ENGLISH)
        }
        // JUnit runs only void test methods; ending with Unit keeps runBlocking from returning the
        // caught exception.
        Unit
    }
}
