package ai.solromex.prompt

/**
 * The prompt model; the same class as [ai.solromex.prompt.dsl.Prompt].
 */
public typealias Prompt = ai.solromex.prompt.dsl.Prompt
