/*
 * Serializable events describe changes to a user's attributes, each giving an id, an attribute key
 * and the values involved; being sealed, the three cases can be matched exhaustively.
 */
package ai.grazie.auth.model.events

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.UUID
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
public sealed class UserAttributeEvent: AuthAttributeEvent() {
    /**
     * Holds only the new value.
     */
    @Serializable
    public data class Created(
        public val id: UUID,
        public val key: Attributes.Key,
        public val value: Attributes.Value
    ): UserAttributeEvent()

    /**
     * Keeps the removed value as old.
     */
    @Serializable
    public data class Deleted(
        public val id: UUID,
        public val key: Attributes.Key,
        public val old: Attributes.Value
    ): UserAttributeEvent()

    /**
     * Carries both the previous and the new value.
     */
    @Serializable
    public data class Updated(
        public val id: UUID,
        public val key: Attributes.Key,
        public val old: Attributes.Value,
        public val updated: Attributes.Value
    ): UserAttributeEvent()
}
