/*
 * Gathers event fields from an object by reading each of its declared member properties through
 * reflection and offering the property's class and value to every extractor. A property that no
 * extractor recognizes adds nothing, and one recognized by more than one extractor fails with an
 * IllegalArgumentException.
 */
package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.logs.EventField
import kotlin.reflect.KClass
import kotlin.reflect.full.declaredMemberProperties
import kotlin.reflect.jvm.isAccessible

inline fun <reified T : Any> extractEventFields(
  declarationContainer: T,
  extractors: Collection<EventFieldExtractor> = listOf(EventFieldExtractor.ofProperty, EventFieldExtractor.ofIterable, EventFieldExtractor.ofMapValues)
): List<EventField<*>> = buildList {
  for (property in T::class.declaredMemberProperties) {
    // Allows private properties to be read as well. Without this, the call below would throw for
    // them.
    property.isAccessible = true
    val propertyValue = property.call(declarationContainer)
    // The classifier is not a KClass when the property's type is a type parameter. Such properties
    // are skipped.
    val potentialFields: Collection<EventField<*>> = (property.returnType.classifier as? KClass<*>)?.let { classifier ->
      extractors.associateWith {
        it.extract(classifier, propertyValue)
      }.entries.filter {
        it.value != null
      }.takeIf {
        it.isNotEmpty()
      }?.let { workedExtractors ->
        // Exactly one extractor may recognize a property
        require(workedExtractors.size == 1) { "Ambiguous extraction of $property: $workedExtractors" }
        requireNotNull(workedExtractors.first().value)
      }
    } ?: emptyList()
    for (field in potentialFields) {
      add(field)
    }
  }
}
