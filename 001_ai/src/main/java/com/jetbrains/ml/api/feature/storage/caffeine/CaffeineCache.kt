/*
 * Stores features per instance in a Caffeine cache as one mutable map per instance; put merges new
 * features into that map through a caller-supplied function, and get returns only instances still
 * cached.
 */
package com.jetbrains.ml.api.feature.storage.caffeine

import com.github.benmanes.caffeine.cache.Cache
import com.github.benmanes.caffeine.cache.Caffeine
import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.storage.FeatureCache
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.toJavaDuration

/**
 * A [FeatureCache] based on [Caffeine](https://github.com/ben-manes/caffeine).
 * Cached features of an instance expire once they have not been accessed for [expireAfterAccess].
 */
class CaffeineCache(expireAfterAccess: Duration = 1.minutes) : FeatureCache {
    private val caffeine: Cache<Any, MutableMap<String, Feature>> = Caffeine.newBuilder()
        .expireAfterAccess(expireAfterAccess.toJavaDuration())
        .build()

    override fun put(instance: Any, features: Collection<Feature>, addToExisting : (MutableMap<String, Feature>, Collection<Feature>) -> Unit) {
        // Creates and caches an empty map when absent, so addToExisting always mutates the cached
        // map itself.
        val existingFeatures = caffeine.get(instance) { mutableMapOf() }!!
        addToExisting(existingFeatures, features)
    }

    override fun get(instances: Collection<Any>): Map<Any, List<Feature>> {
        // The loader returns nothing, so uncached instances are omitted: only a cached yields {a:
        // [...]} for [a, b].
        val existing = caffeine.getAll(instances) { emptyMap() }!!
        return existing.mapValues { it.value.values.toList() }
    }
}
