/*
 * Runs text searches against a remote index of a git repository at one revision and maps each
 * returned chunk back to a local path and offset range. The companion's create resolves the
 * repository root, a repository name and the head commit, returning null when any cannot be found.
 * search calls the gateway's indexing search, converts each chunk, and optionally keeps only
 * results under a given path. A NotFound error is rethrown with the repository and revision in its
 * message, and other exceptions are logged and rethrown.
 */
package ai.grazie.code.features.embark

import ai.grazie.api.gateway.client.SuspendableAPIGatewayClient
import ai.grazie.code.features.common.completion.AiCodeFeature
import ai.grazie.code.files.model.contains
import ai.grazie.code.vcs.model.GitLogProvider
import ai.grazie.code.vcs.model.GitMetaProvider
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.solromex.rag.base.files.FileSystemProvider
import io.github.oshai.kotlinlogging.KotlinLogging

/**
 * Provides search queries over an indexed repository at a given revision.
 */
class EmbarkQuery<Path>(
    private val root: Path,
    private val client: SuspendableAPIGatewayClient,
    val repository: String,
    val revision: String,
    private val fs: FileSystemProvider.ReadOnly<Path>,
): AiCodeFeature {
    /**
     * One hit: path is the chunk's relative path joined onto root, and the offsets come from the
     * index, with endOffset made inclusive.
     */
    data class SearchResult<Path>(
        val path: Path,
        val startOffset: UInt,
        val endOffset: UInt,
    )

    /**
     * A null path keeps every hit. The filter runs after the server applies limit, so a narrow
     * path can return fewer than limit results.
     */
    suspend fun search(path: Path?, query: String, limit: Int): List<SearchResult<Path>> {
        try {
            val searchClient = client.indexing().search()
            val searchResponse = searchClient.search(repository = repository, text = query, revision = revision, maxResults = limit)

            return searchResponse.res
                .map { chunkResponse ->
                    SearchResult(
                        path = fs.joinPath(root, chunkResponse.sourcePosition.relativePath),
                        startOffset = chunkResponse.sourcePosition.startOffset,
                        endOffset = chunkResponse.sourcePosition.endOffset - 1u,
                    )
                }
                .filter { path == null || path.contains(it.path, fs) }
        } catch (e: HTTPStatusException.NotFound) {
            // Keeps the original response headers while adding the repository and revision to the
            // message.
            throw HTTPStatusException.NotFound(
                "Repository indexing error: Resource not found (404). Repository: $repository, Revision: $revision",
                headers = e.headers
            )
        } catch (e: Exception) {
            logger.error(e) {
                "Failed to search repository: $repository, Revision: $revision"
            }
            throw e
        }
    }

    companion object {
        private val logger = KotlinLogging.logger {}

        suspend fun <Path> create(
            path: Path,
            client: SuspendableAPIGatewayClient,
            meta: GitMetaProvider<Path>, logProvider: GitLogProvider<Path>,
            fs: FileSystemProvider.ReadOnly<Path>,
            repositoryName: String? = null,
        ): EmbarkQuery<Path>? {
            val root = meta.getRepositoryRoot(path) ?: run {
                logger.info { "Failed to get repository root for path: $path" }
                return null
            }
            // The first remote's name wins, and repositoryName is used only when the root has no
            // remotes.
            val repo = meta.remotes(root).firstOrNull()?.name ?: run {
                if (repositoryName == null) {
                    logger.info { "No repository name found or provided for root: $root" }
                    return null
                }
                logger.info { "Using manual repository name: $repositoryName" }
                repositoryName
            }
            // The index is queried at the head commit's hash.
            val revision = logProvider.headCommit(root)?.hash ?: run {
                logger.info { "Failed to get the head commit for root: $root" }
                return null
            }

            return EmbarkQuery(root, client, repo, revision, fs)
        }
    }
}
