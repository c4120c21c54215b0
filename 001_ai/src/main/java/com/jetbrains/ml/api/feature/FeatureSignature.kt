package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass

/**
 * Names a feature and the kind of value it holds ([type] is a nested class of [Feature]).
 * A null [type] stands for any kind; a nullable signature also admits [Feature.Null].
 */
data class FeatureSignature(
    val name: String,
    val type: KClass<out Feature>?,
    val isNullable: Boolean,
) {
    /**
     * True when every feature of [signature] is also a feature of this one:
     * the same name, a compatible kind, and no null values unless this is nullable.
     */
    fun isSupersetOf(signature: FeatureSignature): Boolean =
        name == signature.name &&
        (type == null || signature.type == null || type == signature.type) &&
        (isNullable || !signature.isNullable)
}

/** True when one of [signatures] admits this signature. */
fun FeatureSignature.isDeclaredBy(signatures: Collection<FeatureSignature>): Boolean =
    signatures.any { it.isSupersetOf(this) }

/** True when one of [signatures] admits this feature. */
fun Feature.isDeclaredBy(signatures: Collection<FeatureSignature>): Boolean =
    signature.isDeclaredBy(signatures)

/** The first of [features] that [signature] admits, or null. */
fun findFeatureMatching(features: Collection<Feature>, signature: FeatureSignature): Feature? =
    features.find { signature.isSupersetOf(it.signature) }

/** All [features] that [signature] does not admit. */
fun findFeaturesNotMatching(features: Collection<Feature>, signature: FeatureSignature): List<Feature> =
    features.filterNot { signature.isSupersetOf(it.signature) }
