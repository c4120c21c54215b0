/*
 * Collects feature declarations by reflection from the properties of an object. Each declared
 * member property of the static type T is read, and every extractor is tried on its declared class
 * and value. A property whose extractors all return null adds nothing. If more than one extractor
 * matches, the call fails. Otherwise the one result is flattened into the returned list.
 */
package com.jetbrains.ml.api.feature

import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

/**
 * Extract all properties that are themselves instances of Feature Declaration,
 * as well as wrapped collections of those (such as List, Map, etc)
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T : Any> extractFeatureDeclarations(
  declarationContainer: T,
  extractors: Collection<FeatureDeclarationsExtractor> = listOf(
    FeatureDeclarationsExtractor.ofProperty,
    FeatureDeclarationsExtractor.ofIterable,
    FeatureDeclarationsExtractor.ofMapValues
  )
): List<FeatureDeclaration<*>> {
  // Uses the reified static type T rather than the runtime class, so properties that only a
  // subclass declares are not visited.
  val allDeclarations: List<FeatureDeclaration<*>> = T::class.declaredMemberProperties.flatMap { property ->
    property.isAccessible = true
    val propertyValue = property.call(declarationContainer)
    // A property whose type has no class classifier, such as a type parameter, is skipped before
    // any extractor runs.
    val propertyClass = property.returnType.classifier as? KClass<*> ?: return@flatMap emptyList()
    val extractionResults = extractors.associateWith { it.extract(propertyClass, propertyValue) }
    val workedExtractors =
      extractionResults.entries.filter { (_, extractedDeclarations) -> extractedDeclarations != null }
    if (workedExtractors.isEmpty())
      return@flatMap emptyList()
    // A property matched by two extractors throws IllegalArgumentException instead of being
    // counted twice.
    require(workedExtractors.size == 1) { "Ambiguous extraction of $property: $workedExtractors" }
    requireNotNull(workedExtractors.first().value) as Collection<FeatureDeclaration<*>>
  }
  return allDeclarations
}
