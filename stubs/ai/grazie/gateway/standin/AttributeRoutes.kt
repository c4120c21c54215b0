// Stands in for the user attribute store behind the API gateway: the one user's attributes, kept in memory
// (part of GatewayStandIn).
package ai.grazie.gateway.standin

import ai.grazie.auth.model.api.AttributeAPI
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.json.JSON
import com.sun.net.httpserver.HttpExchange
import kotlinx.serialization.KSerializer

/** Stores, reads and deletes the attributes of the user served; each answer names the keys it touched. */
internal class AttributeRoutes {
    private var attributes = Attributes.empty

    /** Answers [route] with [body] on [exchange]; false when [route] is none of these. */
    @Synchronized
    fun handle(exchange: HttpExchange, route: String, body: String): Boolean {
        when (route) {
            AttributeAPI.Store.prefix + AttributeAPI.Store.path -> {
                val stored = JSON.Default.parse(AttributeAPI.Store.Request.serializer(), body).attributes
                stored.forEach { (key, value) -> attributes = attributes.put(key, value) }
                exchange.reply(AttributeAPI.Store.Response.serializer(), AttributeAPI.Store.Response(stored.keys.toSet()))
            }
            AttributeAPI.Get.prefix + AttributeAPI.Get.path -> {
                val keys = JSON.Default.parse(AttributeAPI.Get.Request.serializer(), body).keys
                val found = Attributes(keys.mapNotNull { key -> attributes[key]?.let { key to it } }.toMap())
                exchange.reply(AttributeAPI.Get.Response.serializer(), AttributeAPI.Get.Response(found))
            }
            AttributeAPI.Delete.prefix + AttributeAPI.Delete.path -> {
                val deleted = JSON.Default.parse(AttributeAPI.Delete.Request.serializer(), body).keys.filter { attributes[it] != null }
                deleted.forEach { attributes = attributes.remove(it) }
                exchange.reply(AttributeAPI.Delete.Response.serializer(), AttributeAPI.Delete.Response(deleted.toSet()))
            }
            else -> return false
        }
        return true
    }

    private fun <T> HttpExchange.reply(serializer: KSerializer<T>, value: T) {
        val bytes = JSON.Default.bytes(serializer, value)
        responseHeaders.add("Content-Type", "application/json")
        sendResponseHeaders(200, bytes.size.toLong())
        responseBody.use { it.write(bytes) }
    }
}
