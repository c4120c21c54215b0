package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.Feature

/**
 * Keeps features per instance, each instance holding its features by name.
 */
interface FeatureCache {
    /** Adds [features] to those of [instance]; [addToExisting] merges them into the map held for it. */
    fun put(instance: Any, features: Collection<Feature>, addToExisting: (MutableMap<String, Feature>, Collection<Feature>) -> Unit)

    /** The cached features of [instances]; an instance with none cached may be left out. */
    fun get(instances: Collection<Any>): Map<Any, List<Feature>>
}
