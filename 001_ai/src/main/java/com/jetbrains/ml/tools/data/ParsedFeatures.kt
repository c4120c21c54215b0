package com.jetbrains.ml.tools.data

import com.jetbrains.ml.api.feature.Feature

/** Features built from values read by [ParsedFeature]; numbers keep the text they were read from. */
internal class ParsedIntegerFeature(override val name: kotlin.String, override val integerAsString: kotlin.String) : Feature.Integer()

internal class ParsedFloatingFeature(override val name: kotlin.String, override val floatingAsString: kotlin.String) : Feature.Floating()

/**
 * Items keep their order, and each keeps the text it was read from.
 */
internal class ParsedIntegerArrayFeature(override val name: kotlin.String, items: List<ParsedFeature.Integer>) : Feature.IntegerEmbedding() {
    override val integersAsStrings: List<kotlin.String> = items.map { it.asIntegerString }
}

internal class ParsedFloatingArrayFeature(override val name: kotlin.String, items: List<ParsedFeature.Floating>) : Feature.FloatingEmbedding() {
    /**
     * Items keep their order, and each keeps the text it was read from.
     */
    override val floatsAsStrings: List<kotlin.String> = items.map { it.asFloatString }
}

/** An empty array: its kind is unknown, so it is taken as an empty floating embedding. */
internal class ParsedEmptyArrayFeature(override val name: kotlin.String) : Feature.FloatingEmbedding() {
    /**
     * An empty array has no element kind. toSerializedFeature writes any empty embedding back as
     * EmptyArray, so empty integer and empty floating embeddings come out the same.
     */
    override val floatsAsStrings: List<kotlin.String> = emptyList()
}

/** The value of this feature as it is written in a [DataFrame]; an empty embedding becomes an empty array. */
internal fun Feature.toSerializedFeature(): ParsedFeature = when (this) {
    is Feature.Null -> ParsedFeature.Null
    is Feature.Boolean -> ParsedFeature.Boolean(booleanValue)
    is Feature.Integer -> ParsedFeature.Integer(integerAsString)
    is Feature.Floating -> ParsedFeature.Floating(floatingAsString)
    is Feature.String -> ParsedFeature.String(stringValue)
    is Feature.IntegerEmbedding ->
        if (integersAsStrings.isEmpty()) ParsedFeature.EmptyArray() else ParsedFeature.IntegerArray(integersAsStrings.map { ParsedFeature.Integer(it) })
    is Feature.FloatingEmbedding ->
        if (floatsAsStrings.isEmpty()) ParsedFeature.EmptyArray() else ParsedFeature.FloatingArray(floatsAsStrings.map { ParsedFeature.Floating(it) })
}
