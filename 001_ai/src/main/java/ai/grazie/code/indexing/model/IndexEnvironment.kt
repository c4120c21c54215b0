/*
 * Models where an index operation runs: one fixed stable environment, or a benchmark environment
 * tied to a client id, each known by a string id. The nested serializer always writes a JSON
 * object whose "_type" key holds the subtype's qualified class name, but reads either that object
 * or a bare id string. Any unrecognized input is logged and turned into Stable rather than
 * failing. Both directions cast to the JSON encoder or decoder, so only JSON formats work.
 */
package ai.grazie.code.indexing.model

import ai.grazie.utils.StringValueClassSerializer
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonEncoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive

/**
 * Environment in which an index operation should happen.
 */
@Serializable(with = IndexEnvironment.Serializer::class)
@SafeJsExport
public sealed class IndexEnvironment {
    public abstract val id: String

    override fun toString(): String = id

    @Serializable
    public object Stable : IndexEnvironment() {
        override val id: String = "stable"
    }

    @Serializable
    public data class Benchmark(public val clientId: String) : IndexEnvironment() {
        /**
         * For example Benchmark("abc") has id "bench_abc", and createFromTypeString strips the
         * prefix back to "abc", so ids round-trip.
         */
        override val id: String = "$BENCH_PREFIX$clientId"
    }

    public companion object {
        public val logger: MPPLogger = LoggerFactory.create(IndexEnvironment::class.qualifiedName!!)

        public const val BENCH_PREFIX: String = "bench_"
    }

    /**
     * Writes the legacy object form with a `_type` key; reads either that form or a plain id string.
     */
    public object Serializer : KSerializer<IndexEnvironment> {
        /**
         * Here this only supplies the descriptor; its lambdas reuse createFromTypeString and id.
         */
        private object StringSerializer : StringValueClassSerializer<IndexEnvironment>(
            "IndexEnvironment",
            { typeName -> Serializer.createFromTypeString(typeName) },
            { value -> value.id },
        )

        /**
         * The descriptor describes a string even though serialize emits an object.
         */
        override val descriptor: SerialDescriptor = StringSerializer.descriptor

        override fun serialize(encoder: Encoder, value: IndexEnvironment) {
            (encoder as JsonEncoder).encodeJsonElement(value.oldFormatJsonObject())
        }

        override fun deserialize(decoder: Decoder): IndexEnvironment {
            val element = (decoder as JsonDecoder).decodeJsonElement()
            return when {
                // A bare id such as "bench_abc" or "stable" is parsed by its prefix or exact
                // value.
                element is JsonPrimitive && element.isString -> {
                    val typeName = element.content
                    createFromTypeString(typeName)
                }

                element is JsonObject && "_type" in element -> {
                    // A missing "_type" value becomes the empty string, which reaches the
                    // unknown-type branch.
                    val typeName = element["_type"]?.jsonPrimitive?.content.orEmpty()
                    when (typeName) {
                        // A missing "clientId" yields Benchmark(""), whose id is just "bench_".
                        Benchmark::class.qualifiedName -> Benchmark(element["clientId"]?.jsonPrimitive?.content.orEmpty())
                        Stable::class.qualifiedName -> Stable
                        else -> {
                            logger.warning { "Unknown index environment type: $typeName" }
                            Stable
                        }
                    }
                }

                else -> {
                    logger.warning { "Unknown index environment format: $element" }
                    Stable
                }
            }
        }

        private fun createFromTypeString(typeName: String): IndexEnvironment = when {
            // The prefix is checked before the exact "stable" match, so any string starting with
            // "bench_", even "bench_" alone, becomes a Benchmark.
            typeName.startsWith(BENCH_PREFIX) -> Benchmark(typeName.removePrefix(BENCH_PREFIX))
            typeName == Stable.id -> Stable
            else -> {
                logger.warning { "Unknown index environment type: $typeName" }
                Stable
            }
        }

        /**
         * The when is exhaustive over the sealed subtypes, so a new subtype must get a branch here
         * and in deserialize.
         */
        private fun IndexEnvironment.oldFormatJsonObject() = when (this) {
            is Stable -> JsonObject(mapOf("_type" to JsonPrimitive(Stable::class.qualifiedName)))
            is Benchmark -> JsonObject(
                mapOf(
                    "_type" to JsonPrimitive(Benchmark::class.qualifiedName),
                    "clientId" to JsonPrimitive(clientId),
                )
            )
        }
    }
}
