/*
 * Pairs a checksum string with a file name.
 */
package ai.grazie.code.agents.ideformer.executable

internal data class Sha256Result(val checksum: String, val fileName: String)
