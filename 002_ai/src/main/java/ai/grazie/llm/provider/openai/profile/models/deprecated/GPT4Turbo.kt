package ai.grazie.llm.provider.openai.profile.models.deprecated

import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.llm.profile.LLMProfileID

// Old profile id that maps onto the chat GPT-4 Turbo profile.
public object GPT4Turbo : OpenAILLMProfile(
    LLMProfileID("gpt-4-1106-preview"),
    ai.grazie.llm.provider.openai.profile.models.chat.GPT4Turbo
)
