package ai.grazie.auth.model.events

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

/**
 * A change of an attribute kept by the auth service; the kinds are told apart by their type
 * discriminator.
 */
@SafeJsExport
@Serializable
public sealed class AuthAttributeEvent
