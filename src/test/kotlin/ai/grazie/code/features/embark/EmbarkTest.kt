/*
 * Tests EmbArk search against a throwaway git repository. Three files are committed once, and a
 * query is built for the head revision under the repository name shop. The same file texts are
 * then indexed on the server for that repository and revision. The tests reach the index in three
 * ways: through the completion context strategy, through a query for a revision that was never
 * indexed, and through the search tool. The PER_CLASS lifecycle lets the repository, server and
 * query be built once in fields and torn down in one non-static AfterAll.
 */
package ai.grazie.code.features.embark

import ai.grazie.code.features.common.completion.context.strategy.contexts
import ai.grazie.code.features.embark.context.strategy.EmbArkStrategyConfiguration
import ai.grazie.code.features.embark.context.strategy.legacyEmbarkByCurrentSnippetTextStrategy
import ai.grazie.code.features.embark.tool.EmbarkTools.SearchEmbarkTool
import ai.grazie.code.files.jvm.JVMDocumentProvider
import ai.grazie.code.files.jvm.JVMWorkspaceProvider
import ai.grazie.code.vcs.jvm.JVMGitLogProvider
import ai.grazie.code.vcs.jvm.JVMGitMetaProvider
import ai.grazie.code.vcs.jvm.git
import ai.grazie.gateway.standin.EmbArkRoutes
import ai.grazie.gateway.standin.GatewayStandIn
import ai.grazie.gateway.standin.standInClient
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.solromex.agents.core.tools.ToolParameterType
import ai.solromex.rag.base.files.JVMFileSystemProvider
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.jupiter.api.AfterAll
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.TestInstance
import java.nio.file.Files
import kotlin.io.path.createDirectories
import kotlin.io.path.writeText
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertTrue
import kotlin.time.Duration.Companion.seconds

@TestInstance(TestInstance.Lifecycle.PER_CLASS)
class EmbarkTest {
    private val server = GatewayStandIn(token = "secret")
    /**
     * The query built below sends its searches through this client.
     */
    private val gateway = standInClient(server)
    /**
     * toRealPath puts root in real form, so paths built from it can be compared directly with the
     * paths that results carry.
     */
    private val root = Files.createTempDirectory("embark").toRealPath()
    private val fs = JVMFileSystemProvider.ReadOnly

    /**
     * Only Prices.kt shares words such as sumPrices and cart with Main.kt, and Other.kt shares
     * none. That is what lets the snippet strategy pick Prices and the search tool pick Other by
     * its own text.
     */
    private val files = mapOf(
        "src/Main.kt" to "fun main() {\n    val total = sumPrices(cart)\n}\n",
        "src/Prices.kt" to "fun sumPrices(cart: Cart): Int {\n    return cart.items.sumOf { it.price }\n}\n",
        "src/Other.kt" to "class Unrelated\n",
    )

    // A repository with the files committed and indexed under the name "shop" at its head commit
    private val query: EmbarkQuery<java.nio.file.Path> = runBlocking {
        // The files must be written and committed before EmbarkQuery.create so a head revision
        // exists, and the index below must use that same revision.
        git("init", "-q", repositoryRoot = root)
        files.forEach { (path, text) -> root.resolve(path).also { it.parent.createDirectories() }.writeText(text) }
        git("add", ".", repositoryRoot = root)
        git("-c", "user.name=Ann", "-c", "user.email=ann@example.com", "commit", "-q", "-m", "first", repositoryRoot = root)
        // create returns a nullable query, and !! makes setup fail at once if none can be built.
        val query = EmbarkQuery.create(root, gateway, JVMGitMetaProvider, JVMGitLogProvider, fs, repositoryName = "shop")!!
        // The in-memory file map is indexed under the query's own repository and revision, so the
        // search sees the same text as the files on disk.
        EmbArkRoutes.index(query.repository, query.revision, files)
        query
    }

    @AfterAll
    fun stop() {
        server.close()
        root.toFile().deleteRecursively()
    }

    @Test
    fun `the snippet strategy gives the chunk of the other file that shares words with the lines before the caret`() = runBlocking {
        val workspace = JVMWorkspaceProvider(setOf(root))
        val strategy = legacyEmbarkByCurrentSnippetTextStrategy(
            workspace, JVMDocumentProvider, mapOf("EmbArkQuery" to EmbArkStrategyConfiguration(query)), softTimeout = 5.seconds,
        )!!
        val main = root.resolve("src/Main.kt")
        // The caret sits at the newline before the closing brace. The lines before it therefore
        // include the sumPrices(cart) call whose words match Prices.kt.
        val contexts = strategy.contexts(main, files.getValue("src/Main.kt").indexOf("\n}")).toList()
        assertEquals(listOf(root.resolve("src/Prices.kt")), contexts.map { it.path })
        // The chunk comes back without the file's trailing newline.
        assertEquals("fun sumPrices(cart: Cart): Int {\n    return cart.items.sumOf { it.price }\n}", contexts.single().content)
    }

    @Test
    fun `a revision that is not indexed is reported as not found, naming repository and revision`() = runBlocking {
        // This query uses the constructor instead of create, so the revision is given directly and
        // nothing was indexed for it.
        val unindexed = EmbarkQuery(root, gateway, "shop", "0000000", fs)
        val error = assertFailsWith<HTTPStatusException.NotFound> { unindexed.search(null, "sumPrices", 5) }
        // The message must name both repository and revision. It is also passed as the assertion
        // text, so it shows up if the check fails.
        assertTrue("Repository: shop, Revision: 0000000" in error.message!!, error.message)
    }

    @Test
    fun `the search tool lists the files found under the path, its limit an optional integer parameter`() = runBlocking {
        val tool = SearchEmbarkTool(query, fs)
        // limit is the only optional parameter, and its type is integer.
        assertEquals(listOf("limit" to ToolParameterType.Integer), tool.descriptor.optionalParameters.map { it.name to it.type })
        // The path is given as the provider's absolute string, the same form in which the entries
        // are compared below.
        val result = tool.execute(SearchEmbarkTool.Args(path = fs.toAbsolutePathString(root.resolve("src")), query = "class Unrelated"))
        assertEquals(listOf(fs.toAbsolutePathString(root.resolve("src/Other.kt"))), result.entries.map { it.path })
        // The string encoding returned to a caller must still contain the file name.
        assertTrue("Other" in tool.encodeResultToString(result), tool.encodeResultToString(result))
    }
}
