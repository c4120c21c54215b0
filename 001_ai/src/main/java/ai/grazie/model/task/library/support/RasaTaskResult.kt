/*
 * Holds a kotlinx-serializable result as a list of items, each with a recipient id, text and
 * buttons carrying titles and payloads.
 */
package ai.grazie.model.task.library.support

import kotlinx.serialization.Serializable

@Serializable
data class RasaTaskResult(val items: List<Item>) {
    @Serializable
    data class Button(
        val title: String,
        val payload: String,
    )

    @Serializable
    data class Item(
        val recipientId: String,
        val text: String,
        val buttons: List<Button>,
    )
}
