package ai.solromex.agents.core.dsl.extension

import ai.solromex.agents.core.dsl.builder.AIAgentEdgeBuilderIntermediate
import ai.solromex.prompt.message.Message

/**
 * Takes an assistant message for which [block] holds and passes on its content; anything else,
 * null included, is not taken.
 */
public infix fun <IncomingOutput, IntermediateOutput : Message.Response?, OutgoingInput>
    /**
     * The condition runs first, so the cast in transformed only sees assistant messages. Null and
     * other response types are declined, and block is not called for them.
     */
    AIAgentEdgeBuilderIntermediate<IncomingOutput, IntermediateOutput, OutgoingInput>.onAssistantMessage(
    block: suspend (Message.Assistant) -> Boolean,
): AIAgentEdgeBuilderIntermediate<IncomingOutput, String, OutgoingInput> =
    onCondition { it is Message.Assistant && block(it) }.transformed { (it as Message.Assistant).content }

/**
 * Takes an answer that holds tool calls, when [block] holds for them, and passes the calls on.
 */
public infix fun <IncomingOutput, OutgoingInput>
    /**
     * Other messages in the answer are dropped. An answer with no tool calls is declined, so block
     * only ever sees a non-empty list and another edge can handle the text.
     */
    AIAgentEdgeBuilderIntermediate<IncomingOutput, List<Message.Response>, OutgoingInput>.onMultipleToolCalls(
    block: suspend (List<Message.Tool.Call>) -> Boolean,
): AIAgentEdgeBuilderIntermediate<IncomingOutput, List<Message.Tool.Call>, OutgoingInput> =
    transformed { responses -> responses.filterIsInstance<Message.Tool.Call>() }
        .onCondition { calls -> calls.isNotEmpty() && block(calls) }
