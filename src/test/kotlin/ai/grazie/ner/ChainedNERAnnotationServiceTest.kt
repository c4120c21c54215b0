/*
 * Builds a chain of three annotators and runs it over two sentences against a GatewayStandIn
 * server: an empty annotator, then the same gateway-backed remote annotator twice. Findings are
 * expected concatenated in chain order. So the first sentence gets the remote annotator's person
 * and email twice, and the second sentence gets nothing. The server is closed by use when the test
 * ends.
 */
package ai.grazie.ner

import ai.grazie.api.gateway.client.PlatformUrl
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.model.cloud.AuthType
import ai.grazie.ner.blocking.BlockingNERAnnotationService
import ai.grazie.ner.chain.ChainedNERAnnotationService
import ai.grazie.ner.model.SentenceWithNERAnnotations.Annotation
import ai.grazie.nlp.langs.Language
import kotlin.test.Test
import kotlin.test.assertEquals

class ChainedNERAnnotationServiceTest {
    @Test
    fun `a chain annotates each sentence with every annotator's findings in chain order`() = GatewayStandIn(token = "t").use { server ->
        val gateway = SuspendableAPIGatewayClient(
            PlatformUrl(server.url), AuthType.User,
            SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to "t")),
        )
        val remote = NERAnnotationServiceTransform.blocking(gateway.ner(), Language.ENGLISH)
        // The empty annotator adds nothing, and the repeated remote annotator shows that duplicate
        // findings are kept rather than merged.
        val chain = ChainedNERAnnotationService(listOf(BlockingNERAnnotationService.empty, remote, remote))

        val sentences = chain.annotate(listOf("Ask Alice at alice@example.org.", "nothing here"))
        val first = sentences[0]
        assertEquals(
            List(2) { listOf(Annotation.Label.PERSON to "Alice", Annotation.Label.EMAIL to "alice@example.org") }.flatten(),
            first.annotations.map { it.label to first.text.substring(it.range.start, it.range.endExclusive) }
        )
        assertEquals("nothing here", sentences[1].text)
        assertEquals(0, sentences[1].annotations.size)
    }
}
