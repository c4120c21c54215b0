package ai.grazie.llm.provider.openai.profile.models.deprecated

import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

// Old profile id that maps onto the chat GPT-4o profile.
public object GPT4o : OpenAILLMProfile(
    LLMProfileID("gpt-4o"),
    ai.grazie.llm.provider.openai.profile.models.chat.GPT4o
)
