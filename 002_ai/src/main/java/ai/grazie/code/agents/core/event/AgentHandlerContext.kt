/*
 * Immutable value holding a strategy name, used as the receiver context for ErrorHandler.handle.
 */
package ai.grazie.code.agents.core.event

public data class AgentHandlerContext(val strategyName: String)
