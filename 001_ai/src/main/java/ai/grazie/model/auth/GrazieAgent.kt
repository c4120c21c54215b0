/*
 * Models a client name and version pair that travels through the base class's generated
 * serializer. Writing lowercases the name, reading keeps the name as it was read, and equality
 * compares name and version exactly.
 */
package ai.grazie.model.auth

import ai.grazie.utils.json.JSON
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Identifier of the client product (Grazie user agent).
 */
@SafeJsExport
@Serializable(with = GrazieAgent.Serializer::class)
public class GrazieAgent(name: String, version: String) : GrazieAgentBase(name, version) {
    /**
     * Checks if this client is a product.
     */
    public fun isProduct(product: GrazieProduct): Boolean = name.lowercase() in product.agents

    /**
     * Serializes this agent to JSON
     */
    public fun json(): String = JSON.string(this)


    /**
     * This comparison is case-sensitive, so an agent built with "App" is not equal to the agent
     * read back from its own JSON, which holds "app".
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GrazieAgent) return false
        return name == other.name && version == other.version
    }

    /**
     * Computes 31 * name hash + version hash, using the same two fields as equals.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + version.hashCode()
        return result
    }

    public object Serializer : KSerializer<GrazieAgent> {
        private val baseSerializer = GrazieAgentBase.serializer()

        override val descriptor: SerialDescriptor = baseSerializer.descriptor

        override fun deserialize(decoder: Decoder): GrazieAgent {
            val base = baseSerializer.deserialize(decoder)
            return GrazieAgent(base.name, base.version)
        }

        /**
         * The name is lowercased only on output, so GrazieAgent("App", "1") is written with name
         * "app".
         */
        override fun serialize(encoder: Encoder, value: GrazieAgent): Unit =
            baseSerializer.serialize(encoder, GrazieAgentBase(value.name.lowercase(), value.version))
    }
}
