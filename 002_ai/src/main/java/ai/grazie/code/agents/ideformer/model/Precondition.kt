/*
 * Shared failure messages for model require checks, such as OpenAI key validation.
 */
package ai.grazie.code.agents.ideformer.model

internal object Precondition {

    const val OPEN_AI_KEY = "Malformed OpenAI API key!"
}
