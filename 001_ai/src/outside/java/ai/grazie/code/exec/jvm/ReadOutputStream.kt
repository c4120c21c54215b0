/*
 * Blocks until stdout ends, appending each line plus a newline to the buffer.
 */
package ai.grazie.code.exec.jvm

private fun readOutputStream(process: Process, outputBuffer: StringBuilder) {
    process.inputStream.bufferedReader().useLines { lines ->
        lines.forEach { outputBuffer.append(it).append("\n") }
    }
}
