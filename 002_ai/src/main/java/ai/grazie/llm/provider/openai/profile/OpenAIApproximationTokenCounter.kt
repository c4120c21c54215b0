/*
 * Builds an ApproximationTokenCounter that passes OPENAI_CHAR_TO_TOKEN to the superclass
 * constructor.
 */
package ai.grazie.llm.provider.openai.profile

import ai.grazie.llm.utils.ApproximationTokenCounter
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.RootDataLoader

public class OpenAIApproximationTokenCounter : ApproximationTokenCounter(OPENAI_CHAR_TO_TOKEN) {
    public companion object : FromResourceProvider<OpenAIApproximationTokenCounter> {
        /**
         * The loader is ignored, and each call returns a new counter.
         */
        override suspend fun load(loader: RootDataLoader): OpenAIApproximationTokenCounter = OpenAIApproximationTokenCounter()
    }
}

/**
 * This constant is used only as the superclass constructor argument above.
 */
private const val OPENAI_CHAR_TO_TOKEN = 5
