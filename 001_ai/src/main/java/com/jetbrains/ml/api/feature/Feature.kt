package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass

/**
 * A named value computed for an instance; its kind is one of the nested classes.
 */
sealed class Feature {
    /**
     * Nested classes shadow Boolean and String here, so the Kotlin types are written in full.
     */
    abstract val name: kotlin.String

    /**
     * The name and kind of this feature; a [Null] feature has no kind and is nullable.
     */
    val signature: FeatureSignature
        get() = FeatureSignature(name, kind, this is Null)

    /**
     * The kind is the abstract class, not its Holder, so every subclass of one kind gives the same
     * kind. renamed copies the value into that kind's Holder, and Null stays Null.
     */
    private val kind: KClass<out Feature>?
        get() = when (this) {
            is Boolean -> Boolean::class
            is Integer -> Integer::class
            is Floating -> Floating::class
            is String -> String::class
            is IntegerEmbedding -> IntegerEmbedding::class
            is FloatingEmbedding -> FloatingEmbedding::class
            is Null -> null
        }

    /**
     * The same value under another name.
     */
    internal fun renamed(newName: kotlin.String): Feature = when (this) {
        is Boolean -> Boolean.Holder(booleanValue, newName)
        is Integer -> Integer.Holder(integerAsString, newName)
        is Floating -> Floating.Holder(floatingAsString, newName)
        is String -> String.Holder(stringValue, newName)
        is IntegerEmbedding -> IntegerEmbedding.Holder(integersAsStrings, newName)
        is FloatingEmbedding -> FloatingEmbedding.Holder(floatsAsStrings, newName)
        is Null -> Null(newName)
    }

    abstract class Boolean : Feature() {
        abstract val booleanValue: kotlin.Boolean

        data class Holder(override val booleanValue: kotlin.Boolean, override val name: kotlin.String) : Boolean()
    }

    /**
     * An integral value kept as its decimal text, so any length fits.
     */
    abstract class Integer : Feature() {
        /**
         * FeatureDeclaration.int stores Int.toString(), so 42 becomes "42".
         */
        abstract val integerAsString: kotlin.String

        data class Holder(override val integerAsString: kotlin.String, override val name: kotlin.String) : Integer()
    }

    /**
     * The value is kept as text from Double.toString, so 0.5 is "0.5" and 1e20 is "1.0E20".
     */
    abstract class Floating : Feature() {
        abstract val floatingAsString: kotlin.String

        data class Holder(override val floatingAsString: kotlin.String, override val name: kotlin.String) : Floating()
    }

    abstract class String : Feature() {
        abstract val stringValue: kotlin.String

        data class Holder(override val stringValue: kotlin.String, override val name: kotlin.String) : String()
    }

    /**
     * Each element is held as text, in order.
     */
    abstract class IntegerEmbedding : Feature() {
        abstract val integersAsStrings: List<kotlin.String>

        data class Holder(override val integersAsStrings: List<kotlin.String>, override val name: kotlin.String) : IntegerEmbedding()
    }

    abstract class FloatingEmbedding : Feature() {
        abstract val floatsAsStrings: List<kotlin.String>

        data class Holder(override val floatsAsStrings: List<kotlin.String>, override val name: kotlin.String) : FloatingEmbedding()
    }

    /**
     * The value of a nullable feature that is absent.
     */
    data class Null(override val name: kotlin.String) : Feature()
}
