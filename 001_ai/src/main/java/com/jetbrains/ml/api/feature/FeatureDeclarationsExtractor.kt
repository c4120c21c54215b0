package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

/**
 * Finds the feature declarations held by a property value of class [KClass];
 * returns null when the property is not of the shape it handles.
 */
fun interface FeatureDeclarationsExtractor {
    /**
     * Null means this extractor does not handle propertyClass, while an empty list means it does
     * but found no declarations, so callers can tell the two apart.
     */
    fun extract(propertyClass: KClass<*>, value: Any?): Collection<FeatureDeclaration<*>>?

    companion object {
        /** A property that is itself a declaration. */
        val ofProperty: FeatureDeclarationsExtractor = FeatureDeclarationsExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(FeatureDeclaration::class)) listOf(value as FeatureDeclaration<*>) else null
        }

        /** An iterable of declarations, such as a List or Set. */
        val ofIterable: FeatureDeclarationsExtractor = FeatureDeclarationsExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(Iterable::class)) declarationsOrNull(value as Iterable<*>) else null
        }

        /** A map whose values are declarations. */
        val ofMapValues: FeatureDeclarationsExtractor = FeatureDeclarationsExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(Map::class)) declarationsOrNull((value as Map<*, *>).values) else null
        }

        // Null unless every item is a declaration, so a mixed collection is never taken in part;
        // an empty collection gives an empty list.
        private fun declarationsOrNull(items: Iterable<*>): List<FeatureDeclaration<*>>? =
            if (items.all { it is FeatureDeclaration<*> }) items.map { it as FeatureDeclaration<*> } else null
    }
}
