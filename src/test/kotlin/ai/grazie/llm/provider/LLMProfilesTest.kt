/*
 * Checks the built-in model profile tables. Profiles looked up by id are inspected for features,
 * keys, token limits and prices, and their feature definitions are asked to validate parameters
 * and chats. The token counter and the configuration defaults are exercised as well. The profiles
 * held in fields are unwrapped with !!, so a missing id makes every test in the class fail. Each
 * price check calls pricing.estimate with an LLMTokens count and compares each price part as a
 * double within a small tolerance.
 */
package ai.grazie.llm.provider

import ai.grazie.llm.provider.alibaba.profile.AlibabaLLMProfile
import ai.grazie.llm.provider.openai.profile.OpenAILLMProfile
import ai.grazie.model.cloud.exceptions.HTTPStatusException
import ai.grazie.model.llm.bdg.pricing.LLMTokens
import ai.grazie.model.llm.chat.v5.LLMChat
import ai.grazie.model.llm.chat.v5.LLMChatAssistantMessage
import ai.grazie.model.llm.chat.v5.LLMChatUserMessage
import ai.grazie.model.llm.parameters.LLMConfigurationOptions
import ai.grazie.model.llm.parameters.LLMParameters
import ai.grazie.model.llm.profile.AlibabaProfileIDs
import ai.grazie.model.llm.profile.LLMFeature
import ai.grazie.model.llm.profile.LLMProfileID
import ai.grazie.model.llm.profile.OpenAIProfileIDs
import ai.grazie.utils.attributes.Attributes
import ai.grazie.utils.mpp.DataLoader
import ai.grazie.utils.mpp.RootDataLoader
import kotlinx.coroutines.runBlocking
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class LLMProfilesTest {
    private val gpt4o = OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4o]!!
    private val qwenMax = AlibabaLLMProfile.get(AlibabaProfileIDs.Chat.qwenMax)!!

    @Test
    fun `a profile found by id carries its capabilities, limits and per-token prices`() {
        assertEquals(listOf(LLMFeature.Chat, LLMFeature.Credits, LLMFeature.Proxy), gpt4o.features)
        assertEquals("gpt-4o-2024-11-20", gpt4o.key)
        assertEquals(128000, gpt4o.metadata!!.maxTokens)
        assertEquals(16384, gpt4o.metadata!!.maxOutputTokens)
        // per token: context 0.000_0025, cached 0.000_00125, generation 0.000_01; cache reads are billed apart
        val budget = gpt4o.metadata!!.pricing.estimate(LLMTokens(context = 1000, generation = 100, cacheRead = 400))
        // The 400 cache-read tokens are taken out of the 1000 context tokens. That leaves 600 ×
        // 0.0000025 = 0.0015 for input, 400 × 0.00000125 = 0.0005 for cache reads, and 100 ×
        // 0.00001 = 0.001 for output.
        assertEquals(0.0015, budget.inputPrice!!.amount.asDouble(), 1e-12)
        assertEquals(0.0005, budget.cacheReadPrice!!.amount.asDouble(), 1e-12)
        assertEquals(0.001, budget.outputPrice!!.amount.asDouble(), 1e-12)
    }

    @Test
    fun `per-thousand and per-million prices are scaled to one token`() {
        val qwen = qwenMax.metadata!!.pricing.estimate(LLMTokens(context = 1000, generation = 1000))
        // With 1000 tokens on each side, each expected amount is a thousand times the per-token
        // price that the scaled table must yield.
        assertEquals(0.0096, qwen.inputPrice!!.amount.asDouble(), 1e-12)
        assertEquals(0.0024, qwen.outputPrice!!.amount.asDouble(), 1e-12)
        // o3: positional prices, generation 8.0 and context 2.0 per million, thinking at 8.0
        val o3 = OpenAILLMProfile[OpenAIProfileIDs.Chat.O3]!!.metadata!!.pricing
            .estimate(LLMTokens(context = 1_000_000, generation = 1_000_000, thinking = 500_000))
        // Thinking tokens are counted inside generation. The 500_000 thinking tokens cost 500_000
        // × 8.0 / 1_000_000 = 4.0, and only the remaining 500_000 generated tokens make up the 4.0
        // output price.
        assertEquals(2.0, o3.inputPrice!!.amount.asDouble(), 1e-9)
        assertEquals(4.0, o3.outputPrice!!.amount.asDouble(), 1e-9)
        assertEquals(4.0, o3.thinkingPrice!!.amount.asDouble(), 1e-9)
    }

    @Test
    fun `aliases copy their model and are deprecated, access levels decide stability`() {
        // The bare id resolves to an alias that has the same model key but is flagged deprecated.
        val oldGpt4o = OpenAILLMProfile[LLMProfileID("gpt-4o")]!!
        assertEquals(gpt4o.key, oldGpt4o.key)
        assertTrue(oldGpt4o.deprecated)
        val long = AlibabaLLMProfile.get(AlibabaProfileIDs.Chat.qwenMaxLong)!!
        assertEquals("qwen-max", long.key)
        assertTrue(long.deprecated)
        // The long-context alias names qwenMax as its replacement, compared here by profile
        // equality.
        assertEquals(qwenMax, long.lifeCycleInfo.replaceModel)
        val plus = AlibabaLLMProfile.get(AlibabaProfileIDs.Chat.qwenPlus)!!
        // Stability follows the profile's access level, so qwenPlus reports experimental and not
        // stable.
        assertFalse(plus.checkIfStable())
        assertTrue(plus.checkIfExperimental())
        assertTrue(qwenMax.checkIfStable())
    }

    @Test
    fun `chat, completion and embedding parameters are checked against each profile's definitions`() {
        val predicted = Attributes.empty.put(LLMParameters.PredictedOutput, Attributes.Value.Text("fun main() {}"))
        // Validation returns normally when it passes and throws BadRequest on a rejected
        // parameter, which is how the qwenMax check below fails.
        gpt4o.featureDefinitions.chatDefinition.validateParameters("openai", predicted, gpt4o)
        assertFailsWith<HTTPStatusException.BadRequest> {
            qwenMax.featureDefinitions.chatDefinition.validateParameters("alibaba", predicted, qwenMax)
        }
        // Alibaba temperature is accepted in [0.0, 2.0)
        val hot = Attributes.empty.put(LLMParameters.Temperature, Attributes.Value.Double(2.0))
        assertFailsWith<HTTPStatusException.BadRequest> {
            qwenMax.featureDefinitions.chatDefinition.validateParameters("alibaba", hot, qwenMax)
        }
        val code = Attributes.empty.put(LLMParameters.Completion.codeContext, Attributes.Value.Text("val x = 1"))
        // Code context is a completion parameter, so qwenMax's completion definition accepts it
        // and the same profile's embedding definition refuses it.
        qwenMax.featureDefinitions.completionDefinition.validateParameters("alibaba", code, qwenMax)
        assertFailsWith<HTTPStatusException.BadRequest> {
            qwenMax.featureDefinitions.embeddingDefinition.validateParameters("alibaba", code, qwenMax)
        }
        val small = OpenAILLMProfile[OpenAIProfileIDs.Embedding.small]!!
        // An empty attribute set passes the embedding check of the small embedding profile.
        small.featureDefinitions.embeddingDefinition.validateParameters("openai", Attributes.empty, small)
    }

    @Test
    fun `an Alibaba function call must be answered by a function message`() {
        // The assistant turn names a function, but the next message is a plain user message rather
        // than a function reply, and validateChat rejects that.
        val call = LLMChat(arrayOf(LLMChatUserMessage("weather?"), LLMChatAssistantMessage("{}", functionName = "get_weather"), LLMChatUserMessage("hi")))
        assertFailsWith<HTTPStatusException.BadRequest> {
            qwenMax.featureDefinitions.chatDefinition.validateChat("alibaba", call, Attributes.empty, qwenMax)
        }
    }

    @Test
    fun `the profile's token counter counts five characters a token, plus one for a code context`() = runBlocking {
        // The loader throws on any read, so this profile's counter must be built without loading
        // data.
        val counter = qwenMax.metadata!!.counterProvider.load(object : RootDataLoader {
            override suspend fun bytes(path: DataLoader.Path): ByteArray = error("no data is read")
        })!!
        val code = Attributes.empty.put(LLMParameters.Completion.codeContext, Attributes.Value.Text("val x = 1"))
        // prefix 10 chars -> 2, suffix 5 -> 1, context 9 -> 2, file name "Unknown" 7 -> 1, plus 1
        assertEquals(7, counter.countCompletionContextTokens("fun main()", " {}  ", code))
        // Here 12 / 5 = 2.4 is expected to give 2, while 9 / 5 = 1.8 gives 2 for the context
        // above.
        assertEquals(2, counter.countContextTokens(LLMChat(arrayOf(LLMChatUserMessage("hello, world"))), Attributes.empty))
    }

    @Test
    fun `the reproduce option of GPT-4 Turbo pins seed and temperature`() {
        val turbo = OpenAILLMProfile[OpenAIProfileIDs.Chat.GPT4Turbo]!!
        // getValue throws if the chat definition has no reproduce entry. The entry is a function
        // that fills its defaults into the attributes it is given.
        val defaults = turbo.featureDefinitions.chatDefinition.modelConfigurationDefaults.getValue(LLMConfigurationOptions.reproduce)
        val attributes = defaults(Attributes.empty)
        // Both values are read through their exact typed wrappers, so a different value kind would
        // fail at the cast instead of at the comparison.
        assertEquals(0L, (attributes[LLMParameters.Seed] as Attributes.Value.Long).value)
        assertEquals(0.0, (attributes[LLMParameters.Temperature] as Attributes.Value.Double).value)
    }
}
