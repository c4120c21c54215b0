/*
 * Checks WebSearchTool over TaskWebSearchFeature, which asks the gateway's tasks, with the pages
 * served by GatewayStandIn seeded into WebSearchRoutes.pages. The tool's text is a numbered
 * Markdown list of title links, each with a snippet line, or a no-results message. pages is shared
 * mutable state, and it is cleared at the end.
 */
package ai.grazie.code.features.websearch

import ai.grazie.api.gateway.client.PlatformUrl
import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.jdk.GrazieJdkHTTPClient
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.WebSearchRoutes
import ai.grazie.model.cloud.AuthType
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.Test
import kotlin.test.assertEquals

class WebSearchToolTest {
    @Test
    fun `the web search tool lists the pages the gateway task finds for the query`() = runBlocking {
        // The pages stay in the shared list until it is cleared below.
        WebSearchRoutes.pages += listOf(
            WebSearchRoutes.Page("Ktor", "https://ktor.example", "Ktor serves HTTP. It runs on coroutines."),
            WebSearchRoutes.Page("Gradle", "https://gradle.example", "Gradle builds Java projects."),
            WebSearchRoutes.Page("Coroutines guide", "https://kotlin.example/coroutines", "Kotlin coroutines suspend. They are light."),
        )
        GatewayStandIn(token = "secret").use { server ->
            val tasks = SuspendableAPIGatewayClient(
                PlatformUrl(server.url),
                AuthType.User,
                SuspendableHTTPClient.Blocking(GrazieJdkHTTPClient.Default, mapOf(SuspendableAPIGatewayClient.AUTH_HEADER to "secret")),
            ).tasks()
            val tool = WebSearchTool(TaskWebSearchFeature(tasks))

            // Gradle does not match the query and is left out. Each snippet is the one sentence of
            // the page text that holds a query word.
            assertEquals(
                "1. [Coroutines guide](https://kotlin.example/coroutines)\n   Kotlin coroutines suspend.\n" +
                    "2. [Ktor](https://ktor.example)\n   It runs on coroutines.",
                tool.execute(WebSearchTool.Args("kotlin coroutines")).text.trim(),
            )
            // No page matches "maven", so the message echoes the query in quotes.
            assertEquals("No results found for \"maven\"", tool.execute(WebSearchTool.Args("maven")).text)
        }
        WebSearchRoutes.pages.clear()
    }
}
