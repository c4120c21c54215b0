/*
 * Approximates token counts for Alibaba models by passing a char-to-token ratio of 5 to the base
 * counter and adding fixed costs on top. A non-empty function or tool list adds a flat 200 tokens
 * to the base count. For completion requests the count is the sum of prefix, suffix, code context
 * and code filename, plus one token when the code context is non-blank. The two completion
 * overloads compute the same sum: one reads the extra values from Attributes through
 * AlibabaParamsHelper, the other from an LLMConfig through parameter descriptors.
 */
package ai.grazie.llm.provider.alibaba.profile

import ai.grazie.llm.utils.ApproximationTokenCounter
import ai.grazie.model.llm.chat.function.LLMFunction
import ai.grazie.model.llm.chat.tool.LLMTool
import ai.grazie.model.llm.definitions.LLMParameterDescriptor
import ai.grazie.model.llm.parameters.LLMConfig
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.FromResourceProvider
import ai.grazie.utils.mpp.RootDataLoader

/**
 * Passed as charToToken to the base counter, which does the actual per-string estimate.
 */
private const val ALIBABA_CHAR_TO_TOKEN = 5

public class AlibabaApproximationTokenCounter :
    ApproximationTokenCounter(charToToken = ALIBABA_CHAR_TO_TOKEN) {

    public companion object : FromResourceProvider<AlibabaApproximationTokenCounter> {
        /**
         * Needs no resource data, so the loader is ignored and a new counter is returned every
         * time.
         */
        override suspend fun load(loader: RootDataLoader): AlibabaApproximationTokenCounter? {
            return AlibabaApproximationTokenCounter()
        }
    }


    override fun countFunctions(functions: List<LLMFunction>): Int {
        // The 200-token overhead is added once per request, not per function, and only when at
        // least one function is present.
        return super.countFunctions(functions) + if (functions.isNotEmpty()) 200 else 0
    }

    override fun countTools(tools: List<LLMTool>): Int {
        // Same flat overhead as for functions, added only when the tool list is non-empty.
        return super.countTools(tools) + if (tools.isNotEmpty()) 200 else 0
    }

    override suspend fun countCompletionContextTokens(
        prefix: String,
        suffix: String,
        parameters: Attributes?,
    ): Int {
        var tokens = 0
        // A null parameters object or a missing value both become "", so count runs on an empty
        // string for them.
        val codeContext = parameters?.let { AlibabaParamsHelper.getCodeContext(it) }.orEmpty()
        val codeFilename = parameters?.let { AlibabaParamsHelper.getCodeFilename(it) }.orEmpty()
        tokens += count(prefix)
        tokens += count(suffix)
        tokens += count(codeContext)
        tokens += count(codeFilename)
        // one extra token when a non-blank code context is given
        if (codeContext.isNotBlank()) tokens++
        return tokens
    }

    /**
     * Must stay in step with the Attributes overload above: the same four parts and the same extra
     * token, read from LLMConfig instead.
     */
    override suspend fun countCompletionContextTokens(
        prefix: String,
        suffix: String,
        parameters: LLMConfig?,
    ): Int {
        var tokens = 0
        val codeContext = parameters?.let { LLMParameterDescriptor.CompletionCodeContext.get(it) }.orEmpty()
        val codeFilename = parameters?.let { LLMParameterDescriptor.CompletionCodeFilename.get(it) }.orEmpty()
        tokens += count(prefix)
        tokens += count(suffix)
        tokens += count(codeContext)
        tokens += count(codeFilename)
        // one extra token when a non-blank code context is given
        if (codeContext.isNotBlank()) tokens++
        return tokens
    }

}
