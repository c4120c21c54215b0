/*
 * Sends attribute requests through the inherited cloud client and unwraps each answer to its
 * payload. Each of the three calls posts one request with sendAndGet and decodes the answer with
 * the matching Response serializer. Nothing here catches, so a failure from sending or decoding
 * reaches the caller.
 */
package ai.grazie.api.gateway.client.api

import ai.grazie.auth.model.api.AttributeAPI
import ai.grazie.client.attribute.SuspendableAttributeAPIClient
import ai.grazie.client.common.SuspendableHTTPClient
import ai.grazie.client.common.cloud.SuspendableCloudClient
import ai.grazie.client.common.logging.AnnotationLogger
import ai.grazie.model.cloud.AuthType
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON

/**
 * The user's attributes kept by the gateway: stores, reads and deletes them in batches.
 */
public class AttributeAPIClient(
    serverUrl: String,
    authType: AuthType,
    httpClient: SuspendableHTTPClient,
    json: JSON,
    override var annotationLogger: AnnotationLogger
) : SuspendableCloudClient(serverUrl, authType, httpClient, json), SuspendableAttributeAPIClient {
    /**
     * Returns the keys listed in the Store answer, not the keys of [attrs].
     */
    override suspend fun store(attrs: Attributes): Set<Attributes.Key> =
        sendAndGet(AttributeAPI.Store, AttributeAPI.Store.Request(attrs)).get(AttributeAPI.Store.Response.serializer()).keys

    /**
     * Returns the attributes the Get answer carries for [keys].
     */
    override suspend fun get(keys: Set<Attributes.Key>): Attributes =
        sendAndGet(AttributeAPI.Get, AttributeAPI.Get.Request(keys)).get(AttributeAPI.Get.Response.serializer()).attributes

    /**
     * Returns the keys listed in the Delete answer.
     */
    override suspend fun delete(keys: Set<Attributes.Key>): Set<Attributes.Key> =
        sendAndGet(AttributeAPI.Delete, AttributeAPI.Delete.Request(keys)).get(AttributeAPI.Delete.Response.serializer()).keys
}
