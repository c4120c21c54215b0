/*
 * Serializes DocFormalityTone values as their lowercase names and parses such names back.
 */
package ai.grazie.tone

import ai.grazie.utils.EnumValueClassSerializer
import ai.grazie.utils.mpp.LoggerFactory
import ai.grazie.utils.mpp.MPPLogger

object DocFormalityToneSerializer : EnumValueClassSerializer<DocFormalityTone>(
  "DocFormalityTone",
  DocFormalityTone.values(),
  fromName = { DocFormalityToneSerializer.fromName(it) },
  toString = { it.name.lowercase() }
) {
  private val logger: MPPLogger = LoggerFactory.create("ai.grazie.tone.DocFormalityToneSerializer")

  // Names must match exactly in lowercase. Any other name is logged as an error and read as MIXED
  // instead of failing.
  private fun fromName(name: String): DocFormalityTone =
    DocFormalityTone.values().find { it.name.lowercase() == name } ?: run {
      logger.error { "Unknown DocFormalityTone: $name" }
      DocFormalityTone.MIXED
    }
}
