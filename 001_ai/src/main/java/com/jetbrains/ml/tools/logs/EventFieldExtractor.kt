package com.jetbrains.ml.tools.logs

import com.jetbrains.ml.api.logs.EventField
import kotlin.reflect.KClass
import kotlin.reflect.full.isSubclassOf

/**
 * Finds the event fields held by a property value of class [KClass];
 * returns null when the property is not of the shape it handles.
 */
fun interface EventFieldExtractor {
    /**
     * Null means this extractor does not handle propertyClass, while an empty list means it does
     * but found no fields.
     */
    fun extract(propertyClass: KClass<*>, value: Any?): Collection<EventField<*>>?

    companion object {
        /** A property that is itself a field. */
        val ofProperty: EventFieldExtractor = EventFieldExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(EventField::class)) listOf(value as EventField<*>) else null
        }

        /** An iterable of fields, such as a List or Set. */
        val ofIterable: EventFieldExtractor = EventFieldExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(Iterable::class)) fieldsOrNull(value as Iterable<*>) else null
        }

        /** A map whose values are fields. */
        val ofMapValues: EventFieldExtractor = EventFieldExtractor { propertyClass, value ->
            if (propertyClass.isSubclassOf(Map::class)) fieldsOrNull((value as Map<*, *>).values) else null
        }

        // Null unless every item is an EventField, so a mixed collection is never taken in part;
        // an empty one gives an empty list.
        private fun fieldsOrNull(items: Iterable<*>): List<EventField<*>>? =
            if (items.all { it is EventField<*> }) items.map { it as EventField<*> } else null
    }
}
