/*
 * Stores, reads and deletes typed attribute values through a suspending client. Implementations
 * must supply only the three batch calls: store(Attributes), get(Set) and delete(Set). Every
 * single-key overload wraps its key in a one-element map or set and goes through them. Typed store
 * overloads pass through storeUnsafe, then cast the returned key back to the caller's key type.
 */
package ai.grazie.client.attribute

import ai.grazie.utils.attributes.Attributes

interface SuspendableAttributeAPIClient {
    /**
     * If the batch store returns a key of another subtype, this cast throws ClassCastException.
     */
    suspend fun store(key: Attributes.Key.Long, value: Attributes.Value.Long): Attributes.Key.Long =
        storeUnsafe(key, value) as Attributes.Key.Long
    suspend fun store(key: Attributes.Key.Double, value: Attributes.Value.Double): Attributes.Key.Double =
        storeUnsafe(key, value) as Attributes.Key.Double
    suspend fun store(key: Attributes.Key.Text, value: Attributes.Value.Text): Attributes.Key.Text =
        storeUnsafe(key, value) as Attributes.Key.Text
    suspend fun store(key: Attributes.Key.Json, value: Attributes.Value.Json): Attributes.Key.Json =
        storeUnsafe(key, value) as Attributes.Key.Json
    suspend fun store(key: Attributes.Key.Bool, value: Attributes.Value.Bool): Attributes.Key.Bool =
        storeUnsafe(key, value) as Attributes.Key.Bool
    /**
     * single() throws unless the batch store returns exactly one key, so an empty or multi-key
     * result fails here.
     */
    suspend fun storeUnsafe(key: Attributes.Key, value: Attributes.Value): Attributes.Key =
        store(Attributes(mapOf(key to value))).single()

    suspend fun store(attrs: Attributes): Set<Attributes.Key>

    /**
     * Each typed get requests a one-key set and reads that key back with the matching typed
     * accessor.
     */
    suspend fun get(key: Attributes.Key.Long): Attributes.Value.Long? =
        get(setOf(key)).getLong(key)
    suspend fun get(key: Attributes.Key.Double): Attributes.Value.Double? =
        get(setOf(key)).getDouble(key)
    suspend fun get(key: Attributes.Key.Text): Attributes.Value.Text? =
        get(setOf(key)).getText(key)
    suspend fun get(key: Attributes.Key.Json): Attributes.Value.Json? =
        get(setOf(key)).getJson(key)
    suspend fun get(key: Attributes.Key.Bool): Attributes.Value.Bool? =
        get(setOf(key)).getBool(key)

    suspend fun get(keys: Set<Attributes.Key>): Attributes

    /**
     * Returns whatever set the batch delete reports for the one-element set.
     */
    suspend fun delete(key: Attributes.Key): Set<Attributes.Key> = delete(setOf(key))
    suspend fun delete(keys: Set<Attributes.Key>): Set<Attributes.Key>
}
