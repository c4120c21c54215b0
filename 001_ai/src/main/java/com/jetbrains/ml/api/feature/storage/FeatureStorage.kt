/*
 * Stores features per key in a cache built by the constructor's factory, guarded by one read-write
 * lock. Writers go through putFeatures, which holds the write lock; both getFeatures overloads
 * read under the read lock and narrow results to the requested FeatureSet.
 */
package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.Feature
import com.jetbrains.ml.api.feature.FeatureDeclaration
import com.jetbrains.ml.api.feature.FeatureDeclarator
import com.jetbrains.ml.api.feature.FeatureSet
import com.jetbrains.ml.api.feature.selectFeatureList
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.concurrent.read
import kotlin.concurrent.write

public abstract class FeatureStorage(
  cacheFactory: () -> FeatureCache = FeatureStorageClosure
): FeatureDeclarator, FeatureStorageView {
  private val lock = ReentrantReadWriteLock()
  private val cache: FeatureCache = cacheFactory();

  public fun putFeatures(
    key: Any = Unit,
    addToExisting: ExistingFeaturesPolicy = ExistingFeaturesPolicy.REPLACE,
    lazyFeatures: () -> Collection<Feature>) {

    lock.write {
      // The lazy supplier runs inside the write lock, so it runs while no reader or other writer
      // holds the lock.
      val featureDeclarations = selectFeatureList(lazyFeatures(), FeatureSet.ALL)
      // Default key Unit matches the view's default instance, so keyless put and get meet.
      cache.put(key, featureDeclarations, addToExisting)
    }
  }


  override fun getFeatures(
    instances: Collection<Any>,
    requiredOutput: FeatureSet
  ): Map<Any, Collection<Feature>> {

    return lock.read {
      cache.get(instances).mapValues { selectFeatureList(requiredOutput.selectFeatures(it.value), requiredOutput) }
    }
  }

  override fun getFeatures(instance: Any, requiredOutput: FeatureSet): Collection<Feature> {
    return lock.read {
      // getValue throws NoSuchElementException if the cache result has no entry for this instance.
      selectFeatureList(requiredOutput.selectFeatures(cache.get(listOf(instance)).getValue(instance)), requiredOutput)
    }
  }

  public companion object {
    public fun of(declarations: List<FeatureDeclaration<*>>): FeatureStorage = FeatureStorageCompanionOfClosure(declarations)
    public fun of(vararg declarations: FeatureDeclaration<*>): FeatureStorage = of(declarations.toList())
  }
}
