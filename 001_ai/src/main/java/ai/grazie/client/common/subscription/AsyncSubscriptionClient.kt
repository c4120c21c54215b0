/*
 * Delivers entities to a callback under a session id used to end the subscription; WithSerializer
 * parses each string from an inner client into E first.
 */
package ai.grazie.client.common.subscription

import ai.grazie.utils.json.JSON
import ai.grazie.utils.mpp.UUID
import kotlinx.serialization.KSerializer

interface AsyncSubscriptionClient<E> {
    suspend fun subscribe(onEntity: suspend (E) -> Unit): Session
    suspend fun unsubscribe(session: Session)

    data class Session(val id: UUID)

    class WithSerializer<E>(val inner: AsyncSubscriptionClient<String>, val serializer: KSerializer<E>, val json: JSON = JSON.Default) : AsyncSubscriptionClient<E> {
        override suspend fun subscribe(onEntity: suspend (E) -> Unit): Session =
            inner.subscribe { onEntity(json.parse(serializer, it)) }

        // The session passes through unchanged, so the one returned by subscribe ends the inner
        // subscription.
        override suspend fun unsubscribe(session: Session) =
            inner.unsubscribe(session)
    }
}
