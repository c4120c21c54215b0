/*
 * Defines the typed attribute keys that carry the parameters of a language model request. Each key
 * has a fixed name under one shared prefix, and its key type sets the kind of value it holds. The
 * nested objects group the tool-choice and completion keys under a further name segment. allKeys
 * collects every key, and the deprecated OpenAI objects reuse the general temperature key rather
 * than defining their own.
 */
package ai.grazie.model.llm.parameters

import ai.grazie.utils.attributes.Attributes

/**
 * The attribute keys of the parameters a language model request may carry.
 */
public object LLMParameters {
    /**
     * Changing this prefix changes the written name of every key in this file, including those in
     * the nested objects and in allKeys.
     */
    private const val PREFIX = "llm.parameters."

    /**
     * The full name is the prefix plus the suffix, e.g. "llm.parameters.temperature"; the Double
     * key type means the value is a number with a fraction.
     */
    public val Temperature: Attributes.Key.Double = Attributes.Key.Double(PREFIX + "temperature")
    public val Length: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "length")
    public val StopToken: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "stopToken")
    public val Seed: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "seed")
    public val TopP: Attributes.Key.Double = Attributes.Key.Double(PREFIX + "topP")
    public val TopK: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "topK")
    public val Dimension: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "dimension")
    public val PredictedOutput: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "predictedOutput")
    public val ReasoningEffort: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "reasoningEffort")
    public val ReasoningSummary: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "reasoningSummary")
    public val Verbosity: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "verbosity")
    public val NumberOfChoices: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "numberOfChoices")
    /**
     * Tool settings share the "toolConfig." segment, and the ToolChoice keys below extend it, e.g.
     * "llm.parameters.toolConfig.toolChoice.auto".
     */
    public val ParallelToolCalls: Attributes.Key.Bool = Attributes.Key.Bool(PREFIX + "toolConfig.parallelToolCalls")
    public val Tools: Attributes.Key.Json = Attributes.Key.Json(PREFIX + "toolConfig.tools")
    public val FunctionCall: Attributes.Key.Json = Attributes.Key.Json(PREFIX + "functionCall")
    public val Functions: Attributes.Key.Json = Attributes.Key.Json(PREFIX + "functions")
    public val ResponseFormat: Attributes.Key.Json = Attributes.Key.Json(PREFIX + "responseFormat")
    public val CachePoints: Attributes.Key.Json = Attributes.Key.Json(PREFIX + "cachePoints")
    public val PromptCacheKey: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "promptCacheKey")
    public val ThinkingBudget: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "thinkingBudget")

    @Deprecated("This parameter is no longer supported by any provider")
    public val NoRepeat: Attributes.Key.Long = Attributes.Key.Long(PREFIX + "noRepeat")

    /**
     * Holds one text key and three boolean keys, all under "toolConfig.toolChoice.".
     */
    public object ToolChoice {
        public val auto: Attributes.Key.Bool = Attributes.Key.Bool(PREFIX + "toolConfig.toolChoice.auto")
        public val none: Attributes.Key.Bool = Attributes.Key.Bool(PREFIX + "toolConfig.toolChoice.none")
        public val named: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "toolConfig.toolChoice.named")
        public val required: Attributes.Key.Bool = Attributes.Key.Bool(PREFIX + "toolConfig.toolChoice.required")
    }

    /**
     * Holds the code completion keys, under the "completionConfig." segment.
     */
    public object Completion {
        public val codeFilename: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "completionConfig.codeFilename")
        public val codeContext: Attributes.Key.Text = Attributes.Key.Text(PREFIX + "completionConfig.codeContext")
    }

    /** Every key above. */
    @Suppress("DEPRECATION")
    public val allKeys: Set<Attributes.Key> by lazy {
        // A key added above but not listed here is left out of allKeys. NoRepeat is listed despite
        // its deprecation, which is why the warning is suppressed. The set is built once, on first
        // access.
        setOf(
            Temperature, Length, StopToken, Seed, TopP, TopK, Dimension, PredictedOutput, ReasoningEffort, ReasoningSummary,
            Verbosity, NumberOfChoices, ParallelToolCalls, Tools, FunctionCall, Functions, ResponseFormat, CachePoints,
            PromptCacheKey, ThinkingBudget, NoRepeat, ToolChoice.auto, ToolChoice.none, ToolChoice.named, ToolChoice.required,
            Completion.codeFilename, Completion.codeContext,
        )
    }
}

/**
 * The former OpenAI-specific temperature keys; they are the general temperature key.
 */
@Deprecated("Use LLMParameters.Temperature")
public object OpenAILLMParameters {
    public object Chat {
        /**
         * This is the same key object as LLMParameters.Temperature, not a copy, so a value set
         * through either name is one parameter.
         */
        public val Temperature: Attributes.Key.Double = LLMParameters.Temperature
    }

    public object Completion {
        public val Temperature: Attributes.Key.Double = LLMParameters.Temperature
    }
}

/**
 * Named sets of parameter defaults a model may offer.
 */
public enum class LLMConfigurationOptions {
    /** Settings that make answers repeatable. */
    reproduce,
}
