/*
 * Fetches text embeddings from a remote gateway: embed sends the texts and an optional model name
 * to the version-1 embed endpoint through sendAndGet, which is given both JSON and default CBOR
 * formats, and returns the embeddings list.
 */
package ai.grazie.api.gateway.client.api.meta

import ai.grazie.api.gateway.api.meta.EmbAPI
import ai.grazie.client.cbor.extensions.sendAndGet
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.model.RequestOptions
import ai.grazie.emb.SuspendableTextEmbeddingsService
import ai.grazie.model.cloud.AuthType
import ai.grazie.model.cloud.AuthVersion
import ai.grazie.utils.cbor.CBOR
import ai.grazie.utils.json.JSON

public class EmbAPIClient(
    server: String,
    authType: AuthType,
    public val client: SuspendableHTTPClient,
    public val json: JSON,
) : SuspendableTextEmbeddingsService {
    /**
     * The URL is built once, at construction, with auth version V5 and reused for every call.
     */
    private val url = EmbAPI.Embed.V1.url(server, authType, AuthVersion.V5)

    override suspend fun embed(texts: List<String>, model: String?) = client.sendAndGet(
        url,
        EmbAPI.Embed.V1.Request(texts, model),
        EmbAPI.Embed.V1.Request.serializer(),
        EmbAPI.Embed.V1.Response.serializer(),
        RequestOptions(),
        json,
        CBOR.Default
    ).embeddings
}
