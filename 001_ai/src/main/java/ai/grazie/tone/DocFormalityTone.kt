package ai.grazie.tone

import kotlinx.serialization.Serializable

/**
 * The formality of a document's tone, written in lowercase.
 */
@Serializable(with = DocFormalityToneSerializer::class)
enum class DocFormalityTone {
  /**
   * Serialized names come from DocFormalityToneSerializer, not from these constant names.
   */
  FORMAL, INFORMAL, MIXED
}
