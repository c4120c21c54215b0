package com.jetbrains.ml.api.logs

/**
 * A named field of a logged event, holding values of type [T].
 */
abstract class EventField<out T> {
    abstract val name: String
    /**
     * Null when the field has no description; the text is built only when called.
     */
    abstract val lazyDescription: (() -> String)?
}
