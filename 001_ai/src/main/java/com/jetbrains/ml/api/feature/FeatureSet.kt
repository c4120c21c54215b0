package com.jetbrains.ml.api.feature

/**
 * A set of feature signatures, used to ask for features and to filter them.
 */
interface FeatureSet {
    operator fun contains(signature: FeatureSignature): Boolean

    /** The signatures this set needs that none of [provided] gives. */
    fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature>

    /**
     * Keeps the order of the given signatures.
     */
    fun selectSignatures(signatures: Collection<FeatureSignature>): List<FeatureSignature> = signatures.filter { it in this }

    fun selectFeatures(features: Collection<Feature>): List<Feature> = features.filter { it.signature in this }

    companion object {
        /** Contains every signature and needs none. */
        val ALL: FeatureSet = object : FeatureSet {
            override fun contains(signature: FeatureSignature): Boolean = true
            // ALL needs nothing, so no caller ever finds input missing for it.
            override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> = emptyList()
            override fun toString(): String = "FeatureSet.ALL"
        }

        /** Contains the signatures that one of [signatures] admits, and needs all of [signatures]. */
        fun of(signatures: Collection<FeatureSignature>): FeatureSet = object : FeatureSet {
            // Admission is by isSupersetOf, not equality. For example, of([x, any kind, not
            // nullable]) contains a non-null x of Integer kind but not a nullable x.
            override fun contains(signature: FeatureSignature): Boolean = signature.isDeclaredBy(signatures)
            // A required signature counts as given when some provided signature fits inside it.
            // For example, a required x of any kind is met by x of Floating kind, but a required
            // non-null x is not met by a nullable x.
            override fun selectMissingSignatures(provided: Collection<FeatureSignature>): Collection<FeatureSignature> =
                signatures.filterNot { required -> provided.any { required.isSupersetOf(it) } }
            override fun toString(): String = "FeatureSet.of($signatures)"
        }

        fun selectOnlyFrom(features: Collection<Feature>, featureSet: FeatureSet): List<Feature> = featureSet.selectFeatures(features)

        /**
         * The complement of selectOnlyFrom, keeping the input order.
         */
        fun selectOnlyNotFrom(features: Collection<Feature>, featureSet: FeatureSet): List<Feature> =
            features.filterNot { it.signature in featureSet }
    }
}

/**
 * The [features] that [filter] contains.
 * @throws IllegalArgumentException if two of them have the same name
 */
fun selectFeatureList(features: Collection<Feature>, filter: FeatureSet): List<Feature> {
    val selected = filter.selectFeatures(features)
    // Names are checked only after filtering, so two features named a pass when the filter drops
    // a.
    val repeated = selected.groupBy { it.name }.filterValues { it.size > 1 }.keys
    require(repeated.isEmpty()) { "Features are given more than once: $repeated" }
    return selected
}

/**
 * The [features] of [declarator] that [filter] contains.
 * @throws IllegalArgumentException if [declarator] does not declare one of [features]
 */
fun selectFeatureList(declarator: FeatureDeclarator, features: Collection<Feature>, filter: FeatureSet): List<Feature> {
    val declared = declarator.featureDeclarations.map { it.signature }
    // Runs on every feature before filtering, so an undeclared feature fails even if the filter
    // would drop it.
    val notDeclared = features.filterNot { it.isDeclaredBy(declared) }
    require(notDeclared.isEmpty()) { "$declarator gave features it does not declare: $notDeclared" }
    return selectFeatureList(features, filter)
}
