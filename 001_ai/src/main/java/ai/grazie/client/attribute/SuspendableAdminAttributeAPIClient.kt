/*
 * Stores and reads typed attributes per UUID for suspending clients, routing every single-key
 * overload through two abstract batch calls. Typed stores go through storeUnsafe, which wraps one
 * pair in an Attributes map; typed gets query a one-key set and extract that type's value.
 */
package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.UUID

interface SuspendableAdminAttributeAPIClient {

    /**
     * The cast throws ClassCastException if the batch store returns a key that is not the Long
     * subtype; the sibling overloads behave the same for their types.
     */
    suspend fun store(uuid: UUID, key: Attributes.Key.Long, value: Attributes.Value.Long): Attributes.Key.Long =
        storeUnsafe(uuid, key, value) as Attributes.Key.Long

    suspend fun store(uuid: UUID, key: Attributes.Key.Double, value: Attributes.Value.Double): Attributes.Key.Double =
        storeUnsafe(uuid, key, value) as Attributes.Key.Double

    suspend fun store(uuid: UUID, key: Attributes.Key.Text, value: Attributes.Value.Text): Attributes.Key.Text =
        storeUnsafe(uuid, key, value) as Attributes.Key.Text

    suspend fun store(uuid: UUID, key: Attributes.Key.Json, value: Attributes.Value.Json): Attributes.Key.Json =
        storeUnsafe(uuid, key, value) as Attributes.Key.Json

    suspend fun store(uuid: UUID, key: Attributes.Key.Bool, value: Attributes.Value.Bool): Attributes.Key.Bool =
        storeUnsafe(uuid, key, value) as Attributes.Key.Bool

    /**
     * single() throws unless the batch store returns exactly one key for this one-entry map.
     */
    suspend fun storeUnsafe(uuid: UUID, key: Attributes.Key, value: Attributes.Value): Attributes.Key {
        val attributes = Attributes(mapOf(key to value))

        return store(uuid, attributes).single()
    }

    suspend fun store(uuid: UUID, attrs: Attributes): Set<Attributes.Key>


    /**
     * The result keeps the batch result's UUID set, and each value is getLong's result for the
     * key, which the type allows to be null.
     */
    suspend fun get(uuids: Set<UUID>, key: Attributes.Key.Long): Map<UUID, Attributes.Value.Long?> =
        get(uuids, setOf(key)).mapValues { attrs -> attrs.value.getLong(key) }
    suspend fun get(uuids: Set<UUID>, key: Attributes.Key.Double): Map<UUID, Attributes.Value.Double?> =
        get(uuids, setOf(key)).mapValues { attrs -> attrs.value.getDouble(key) }
    suspend fun get(uuids: Set<UUID>, key: Attributes.Key.Text): Map<UUID, Attributes.Value.Text?> =
        get(uuids, setOf(key)).mapValues { attrs -> attrs.value.getText(key) }
    suspend fun get(uuids: Set<UUID>, key: Attributes.Key.Json): Map<UUID, Attributes.Value.Json?> =
        get(uuids, setOf(key)).mapValues { attrs -> attrs.value.getJson(key) }
    suspend fun get(uuids: Set<UUID>, key: Attributes.Key.Bool): Map<UUID, Attributes.Value.Bool?> =
        get(uuids, setOf(key)).mapValues { attrs -> attrs.value.getBool(key) }

    suspend fun get(uuids: Set<UUID>, keys: Set<Attributes.Key>): Map<UUID, Attributes>
}
