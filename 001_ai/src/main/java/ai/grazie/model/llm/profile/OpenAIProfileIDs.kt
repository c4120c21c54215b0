/*
 * Lists the public OpenAI profile ids in three groups, chat, completion and embedding, each with
 * its own all array; the outer all joins them in that order.
 */
package ai.grazie.model.llm.profile

import ai.grazie.utils.multiplatform.SafeJsExport

/**
 * The public OpenAI model profiles.
 */
@SafeJsExport
object OpenAIProfileIDs {
    /**
     * Being a getter, this concatenates on every read, giving a new array of twenty ids: sixteen
     * chat, one completion, three embedding.
     */
    val all get() = Chat.all + Completion.all + Embedding.all

    object Chat {
        val chatGPT = LLMProfileID("openai-chat-gpt")
        val GPT4 = LLMProfileID("openai-gpt-4")
        val GPT4Turbo = LLMProfileID("openai-gpt-4-turbo")
        val GPT4o = LLMProfileID("openai-gpt-4o")
        val GPT4oMini = LLMProfileID("openai-gpt-4o-mini")
        val GPT4_1 = LLMProfileID("openai-gpt4.1")
        val GPT4_1_Mini = LLMProfileID("openai-gpt4.1-mini")
        val GPT4_1_Nano = LLMProfileID("openai-gpt4.1-nano")
        val GPT5 = LLMProfileID("openai-gpt-5")
        val GPT5_Mini = LLMProfileID("openai-gpt-5-mini")
        val GPT5_Nano = LLMProfileID("openai-gpt-5-nano")
        val GPT5_Codex = LLMProfileID("openai-gpt-5-codex")
        val O1 = LLMProfileID("openai-o1")
        val O3 = LLMProfileID("openai-o3")
        val O3Mini = LLMProfileID("openai-o3-mini")
        val O4Mini = LLMProfileID("openai-o4-mini")

        /**
         * A new chat id appears in Chat.all and in the outer all only if it is added here as well
         * as declared above.
         */
        val all = arrayOf(
            chatGPT, GPT4, GPT4Turbo, GPT4o, GPT4oMini, GPT4_1, GPT4_1_Mini, GPT4_1_Nano,
            GPT5, GPT5_Mini, GPT5_Nano, GPT5_Codex, O1, O3, O3Mini, O4Mini,
        )
    }

    object Completion {
        val instructGPT = LLMProfileID("openai-gpt-3-5-turbo-instruct")

        val all = arrayOf(instructGPT)
    }

    object Embedding {
        val ada = LLMProfileID("openai-embedding-ada")
        val small = LLMProfileID("openai-embedding-3-small")
        val large = LLMProfileID("openai-embedding-3-large")

        val all = arrayOf(ada, small, large)
    }
}
