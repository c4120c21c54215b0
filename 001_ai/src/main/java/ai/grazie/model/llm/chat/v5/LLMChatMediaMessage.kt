/*
 * Experimental chat message that carries media as a Base64 string with its content type; its role
 * is always User, and content holds the same encoded text as data.
 */
package ai.grazie.model.llm.chat.v5

import ai.grazie.model.cloud.ContentType
import ai.grazie.model.llm.chat.LLMChatRole
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlin.io.encoding.Base64
import kotlinx.serialization.Contextual
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import org.jetbrains.annotations.ApiStatus

@Serializable
@SafeJsExport
@SerialName("media_message")
@ApiStatus.Experimental
public data class LLMChatMediaMessage(
    val mediaType: ContentType,
    val data: String
) : LLMChatMessage() {
    @Contextual
    override val role: LLMChatRole = LLMChatRole.User
    override val content: String? = data

    public fun bytes(): ByteArray {
        // Decodes with the standard Base64 alphabet and throws IllegalArgumentException if data is
        // not valid Base64.
        return Base64.decode(data)
    }

    public companion object {
        /**
         * Encodes the raw bytes so that bytes() on the result returns equal contents.
         */
        public fun ofBytes(mediaType: ContentType, data: ByteArray): LLMChatMediaMessage {
            return LLMChatMediaMessage(mediaType, Base64.encode(data))
        }
    }
}
