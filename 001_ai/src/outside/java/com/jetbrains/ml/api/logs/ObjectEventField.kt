/*
 * Event field whose values are structured objects described by an ObjectDescription.
 */
package com.jetbrains.ml.api.logs

data class ObjectEventField(
  override val name: String,
  val objectDescription: ObjectDescription,
  override val lazyDescription: (() -> String)?
) : EventField<ObjectEventData>()
