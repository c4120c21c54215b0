/*
 * Builds agent strategies that take a String and return a String. Each factory creates an
 * AIAgentStrategyBuilder that offers all tools and passes the builder to a graph-wiring helper. It
 * then calls build() to get the finished strategy. The ReAct factories hand the wiring to
 * ReActStrategy.create, and compressing adds a size-based history compression rule. Call.single
 * wires one LLM request.
 */
package ai.grazie.code.agents.local.strategies

import ai.grazie.code.agents.local.strategies.call.SingleCallStrategy
import ai.grazie.code.agents.local.strategies.react.ReActStrategy
import ai.solromex.agents.core.agent.entity.AIAgentStrategy
import ai.solromex.agents.core.agent.entity.ToolSelectionStrategy
import ai.solromex.agents.core.dsl.builder.AIAgentStrategyBuilder
import ai.solromex.agents.core.dsl.extension.HistoryCompressionStrategy
import kotlin.reflect.typeOf

/**
 * The strategies for local-app agent.
 */
object LocalAgentStrategies {

    /**
     * ReAct strategy helpers
     */
    object ReAct {
        /**
         * the standard ReAct strategy (Reason + Act loop)
         */
        fun standard(id: String, config: ReActStrategy.Config = ReActStrategy.Config()): AIAgentStrategy<String, String> {
            // typeOf<String>() gives the builder the runtime input and output types that match its
            // generic arguments. Inside apply, ReActStrategy.create registers its nodes and edges
            // on this builder, so it must run before build().
            return AIAgentStrategyBuilder<String, String>(id, typeOf<String>(), typeOf<String>(), ToolSelectionStrategy.ALL)
                .apply { ReActStrategy.create(config, this) }
                .build()
        }

        /**
         * the standard ReAct strategy with history compression
         */
        fun compressing(id: String, strategy: HistoryCompressionStrategy): AIAgentStrategy<String, String> {
            return AIAgentStrategyBuilder<String, String>(id, typeOf<String>(), typeOf<String>(), ToolSelectionStrategy.ALL)
                .apply {
                    // The history is compressed when either limit is passed. For example, 100
                    // messages averaging 5,000 characters total 500,000 characters, which is over
                    // 400,000, so compression runs even though the count is under 150.
                    ReActStrategy.create(
                        ReActStrategy.Config(
                            history = ReActStrategy.Config.History(
                                strategy = strategy,
                                isTooBig = { prompt ->
                                    // Compress only when the context is too large
                                    prompt.messages.count() > 150
                                        || prompt.messages.sumOf { it.content.length } > 400_000
                                }
                            )
                        ),
                        this
                    )
                }
                .build()
        }
    }

    /**
     * Single call strategy helpers
     */
    object Call {
        /**
         * sends the input to the LLM once and returns its answer
         */
        fun single(id: String): AIAgentStrategy<String, String> {
            // SingleCallStrategy runs with this builder as its receiver. It adds the edges start →
            // LLM request → finish, so the strategy returns the response's content.
            return AIAgentStrategyBuilder<String, String>(id, typeOf<String>(), typeOf<String>(), ToolSelectionStrategy.ALL)
                .apply { SingleCallStrategy() }
                .build()
        }
    }
}
