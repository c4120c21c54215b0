/*
 * Blocks until stderr ends, appending each line plus a newline to the buffer.
 */
package ai.grazie.code.exec.jvm

private fun readErrorStream(process: Process, errorBuffer: StringBuilder) {
    process.errorStream.bufferedReader().useLines { lines ->
        lines.forEach { errorBuffer.append(it).append("\n") }
    }
}
