package com.jetbrains.ml.models

import java.io.InputStream

/**
 * The fuzzy-resolve model pipeline archive shipped with the code.
 */
object FuzzyResolveModelResources {
    /**
     * The leading slash makes the path start at the classpath root, not at this package.
     */
    private const val RESOURCE = "/com/jetbrains/ml/models/fuzzy-resolve-model.zip"

    fun getStream(): InputStream =
        checkNotNull(FuzzyResolveModelResources::class.java.getResourceAsStream(RESOURCE)) { "Resource $RESOURCE is missing" }
}
