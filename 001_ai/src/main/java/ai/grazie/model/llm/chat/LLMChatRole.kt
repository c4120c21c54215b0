/*
 * Lists who can speak a chat message; each role is written to JSON as its lowercase serial name,
 * e.g. Assistant as "assistant".
 */
package ai.grazie.model.llm.chat

import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who speaks a chat message.
 */
@SafeJsExport
@Serializable
public enum class LLMChatRole {
    @SerialName("system") System,
    @SerialName("user") User,
    @SerialName("assistant") Assistant,
    @SerialName("function") Function,
    @SerialName("tool") Tool,
}
