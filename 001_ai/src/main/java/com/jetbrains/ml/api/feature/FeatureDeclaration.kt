package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass

/**
 * Declares a feature with values of type [T]: its name, kind, whether it may be null,
 * and how a value becomes a [Feature].
 */
class FeatureDeclaration<T> private constructor(
    val name: String,
    private val type: KClass<out Feature>,
    val isNullable: Boolean,
    val lazyDescription: (() -> String)?,
    private val toFeature: (Any, String) -> Feature,
) {
    /**
     * A nullable declaration still reports its kind here, while a Feature.Null's own signature has
     * no kind.
     */
    val signature: FeatureSignature
        get() = FeatureSignature(name, type, isNullable)

    /** The same declaration, also admitting null values. */
    fun nullable(): FeatureDeclaration<T?> = FeatureDeclaration(name, type, true, lazyDescription, toFeature)

    /**
     * The feature of this declaration holding [value].
     * @throws IllegalArgumentException if [value] is null and the declaration is not nullable
     */
    fun with(value: T): Feature {
        // Null is handled before toFeature, which only takes non-null values. A declaration that
        // is not nullable throws instead.
        if (value == null) {
            require(isNullable) { "Feature $name is not nullable" }
            return Feature.Null(name)
        }
        // The feature takes the declaration's name.
        return toFeature(value, name)
    }

    /** The same declaration under another name. */
    internal fun renamed(newName: String): FeatureDeclaration<T> = FeatureDeclaration(newName, type, isNullable, lazyDescription, toFeature)

    /**
     * Only the signature is printed, so the lazy description is never computed here.
     */
    override fun toString(): String = "FeatureDeclaration($signature)"

    companion object {
        /**
         * Every factory starts out not nullable; nullable() admits null.
         */
        fun boolean(name: String, lazyDescription: (() -> String)? = null): FeatureDeclaration<Boolean> =
            FeatureDeclaration(name, Feature.Boolean::class, false, lazyDescription) { value, n -> Feature.Boolean.Holder(value as Boolean, n) }

        /**
         * int and double store decimal text: 7 becomes "7" and 2.5 becomes "2.5".
         */
        fun int(name: String, lazyDescription: (() -> String)? = null): FeatureDeclaration<Int> =
            FeatureDeclaration(name, Feature.Integer::class, false, lazyDescription) { value, n -> Feature.Integer.Holder(value.toString(), n) }

        fun double(name: String, lazyDescription: (() -> String)? = null): FeatureDeclaration<Double> =
            FeatureDeclaration(name, Feature.Floating::class, false, lazyDescription) { value, n -> Feature.Floating.Holder(value.toString(), n) }

        fun string(name: String, lazyDescription: (() -> String)? = null): FeatureDeclaration<String> =
            FeatureDeclaration(name, Feature.String::class, false, lazyDescription) { value, n -> Feature.String.Holder(value as String, n) }
    }
}
