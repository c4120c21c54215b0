package ai.grazie.model.task.exec

import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.grazie.utils.attributes.AttributesBuilder

/** An optional chat attribute. */
public class OptLLMChatAttr(fqdn: String) : AttributeDescriptor.Json<LLMChat>(fqdn, LLMChat.serializer())

/**
 * Attributes shared by many tasks.
 */
public object TaskParametersAttributes {
    /**
     * Attributes for tasks that take a chat; all of them share the key "history".
     */
    public object Chat {
        /** The chat so far. */
        public val history: OptLLMChatAttr = OptLLMChatAttr("history")
    }
}

/**
 * Builder helpers for the shared attributes.
 */
public object TaskParametersAttributesExt {
    /** Adds the chat [history] unless it is null. */
    public fun AttributesBuilder.chatHistoryOpt(history: LLMChat?) {
        // A null history adds nothing, so the parameter is absent rather than set to JSON null.
        add(TaskParametersAttributes.Chat.history, history)
    }
}
