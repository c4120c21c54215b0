/*
 * Converts JSON values into a closed set of parsed feature kinds, writes each kind back to JSON,
 * and turns it into a named Feature. fromJsonElement is the entry point: it classifies JSON null,
 * primitives, and arrays whose items are all numeric primitives. Numbers keep their original text,
 * so toJsonElement writes them back without reformatting. Each array gets a single numeric kind
 * for all of its items. Booleans and strings wrap their values directly.
 */
package com.jetbrains.ml.tools.data

import com.jetbrains.ml.api.feature.Feature
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.JsonUnquotedLiteral
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.doubleOrNull
import kotlinx.serialization.json.floatOrNull

sealed interface ParsedFeature {
    fun toJsonElement(): JsonElement
    fun toFeature(name: kotlin.String): Feature

    /**
     * A single shared object, so every JSON null maps to the same instance.
     */
    data object Null : Primitive {
        override fun toJsonElement(): JsonElement = JsonNull
        override fun toFeature(name: kotlin.String): Feature = Feature.Null(name)
    }

    class Integer(val asIntegerString: kotlin.String) : Number {
        /**
         * Writes the stored text as a raw JSON number, so the text "42" comes out as 42 and not as
         * the quoted string "42".
         */
        @OptIn(ExperimentalSerializationApi::class)
        override fun toJsonElement(): JsonElement = JsonUnquotedLiteral(asIntegerString)
        override fun toFeature(name: kotlin.String): Feature = ParsedIntegerFeature(name, asIntegerString)
        override val numberString: kotlin.String
            get() = asIntegerString
    }

    class IntegerArray(val items: List<Integer>) : Nested {
        override fun toJsonElement(): JsonElement = JsonArray(items.map { it.toJsonElement() })
        override fun toFeature(name: kotlin.String): Feature = ParsedIntegerArrayFeature(name, items)
    }

    /**
     * An array with no items still round-trips to [] and gets its own Feature kind.
     */
    class EmptyArray: Nested {
        override fun toJsonElement(): JsonElement = JsonArray(emptyList())
        override fun toFeature(name: kotlin.String): Feature = ParsedEmptyArrayFeature(name)
    }

    class FloatingArray(val items: List<Floating>) : Nested {
        override fun toJsonElement(): JsonElement = JsonArray(items.map { it.toJsonElement() })
        override fun toFeature(name: kotlin.String): Feature = ParsedFloatingArrayFeature(name, items)
    }

    class Floating(val asFloatString: kotlin.String): Number {
        @OptIn(ExperimentalSerializationApi::class)
        override fun toJsonElement(): JsonElement = JsonUnquotedLiteral(asFloatString)
        override fun toFeature(name: kotlin.String): Feature = ParsedFloatingFeature(name, asFloatString)
        override val numberString: kotlin.String
            get() = asFloatString
    }

    sealed interface Primitive : ParsedFeature

    class Boolean(val value: kotlin.Boolean) : Primitive {
        override fun toJsonElement(): JsonElement = JsonPrimitive(value)
        override fun toFeature(name: kotlin.String): Feature = Feature.Boolean.Holder(value, name)
    }

    class String(val value: kotlin.String) : Primitive {
        override fun toJsonElement(): JsonElement = JsonPrimitive(value)
        override fun toFeature(name: kotlin.String): Feature = Feature.String.Holder(value, name)
    }

    sealed interface Nested : ParsedFeature

    sealed interface Number : Primitive {
        val numberString: kotlin.String
    }

    companion object {
        /**
         * Any other element, such as a JsonObject, reaches the else branch and throws.
         */
        fun fromJsonElement(element: JsonElement): ParsedFeature = when (element) {
            is JsonNull -> Null
            is JsonPrimitive -> toPrimitiveValue(element)
            is JsonArray -> {
                // A nested array or object inside the array throws IllegalArgumentException. A
                // primitive that is not a number throws from toNumericValue instead, and this
                // includes booleans.
                val numerics = element.map {
                    if (it !is JsonPrimitive) throw IllegalArgumentException("Value $element can't be processed, as its value is not a primitive: $it")
                    toNumericValue(it)
                }
                // The array kind is floating if any element is floating, integer otherwise
                if (numerics.isEmpty()) {
                    // An empty array has no element to pick a numeric kind from, so it gets
                    // its own type.
                    EmptyArray()
                } else if (numerics.any { it is Floating }) {
                    // Mixed arrays are widened to floating: [1, 2.5] becomes Floating("1") and
                    // Floating("2.5"), and each item keeps its text.
                    FloatingArray(numerics.map { Floating(it.numberString) })
                } else {
                    // Reached only when every item parsed as an integer.
                    IntegerArray(numerics.map { Integer(it.numberString) })
                }
            }

            else -> error("Unsupported field type: $element")
        }

        /**
         * isString is not checked here, so a quoted "5" inside an array is still accepted as
         * Integer("5").
         */
        private fun toNumericValue(element: JsonPrimitive): Number {
            val asFloat = element.floatOrNull
            val asDouble = element.doubleOrNull
            val asInt = element.content.toIntOrNull()
            val asLong = element.content.toLongOrNull()

            return when {
                // The integer test runs first, so "3" becomes Integer even though it also parses
                // as a float. "3000000000" is too large for Int but fits Long, so it is also
                // Integer. "2.5" and "1e3" fail both checks and fall through to Floating.
                asInt != null || asLong != null -> Integer(element.content)
                asFloat != null || asDouble != null -> Floating(element.content)
                else -> error("Json field '$element' is not a number")
            }
        }

        private fun toPrimitiveValue(element: JsonPrimitive): Primitive {
            val asFloat = element.floatOrNull
            val asDouble = element.doubleOrNull
            val asInt = element.content.toIntOrNull()
            val asLong = element.content.toLongOrNull()
            val asBoolean = element.booleanOrNull
            return when {
                // Quoted values are checked first, so "5" or "true" in quotes stay strings rather
                // than becoming numbers or booleans.
                element.isString -> ParsedFeature.String(element.content)
                asInt != null || asLong != null -> Integer(element.content)
                asFloat != null || asDouble != null -> Floating(element.content)
                // Booleans are tested last, which is safe because unquoted true and false parse as
                // no number type.
                asBoolean != null -> Boolean(asBoolean)
                else -> error("Unsupported primitive field type: $element")
            }
        }

    }
}
