/*
 * An UnsupportedOperationException subtype whose message is always "Unsupported Architecture".
 */
package ai.grazie.code.agents.ideformer.executable.exception

class UnsupportedArchitectureException : UnsupportedOperationException("Unsupported Architecture")
