package com.jetbrains.ml.api.feature.storage

import com.jetbrains.ml.api.feature.Feature

/**
 * Defines method of handling how multiple instances of the same feature are handled.
 *
 * Each preset represents specific strategy for handling collisions of declarations of the same feature
 * */
public fun interface ExistingFeaturesPolicy : (MutableMap<String, Feature>, Collection<Feature>) -> Unit {
  public companion object {
    /**
     * Drops every existing feature first, so the result holds only the new ones, keyed by name.
     */
    public val REPLACE: ExistingFeaturesPolicy = ExistingFeaturesPolicy { existing: MutableMap<String, Feature>, new: Collection<Feature> ->
      existing.clear()
      // associateBy keeps the last feature for each name, so duplicates in the new collection
      // collapse to the later one.
      val newMap = new.associateBy { it.name }
      existing.putAll(newMap)
    }

    /**
     * Keeps existing features and adds new ones; a new feature whose name is already present
     * overwrites the old one.
     */
    public val EXTEND: ExistingFeaturesPolicy = ExistingFeaturesPolicy { existing: MutableMap<String, Feature>, new: Collection<Feature> ->
      val newMap = new.associateBy { it.name }
      existing.putAll(newMap)
    }

    /** Requires the existing collection to be empty */
    public val ASSERT_EMPTY: ExistingFeaturesPolicy = ExistingFeaturesPolicy { existing: MutableMap<String, Feature>, new: Collection<Feature> ->
      require(existing.isEmpty())
      val newMap = new.associateBy { it.name }
      existing.putAll(newMap)
    }
  }
}
