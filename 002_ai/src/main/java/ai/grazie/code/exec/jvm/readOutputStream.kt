/*
 * Appends each standard-output line plus a newline to the buffer, then closes the stream.
 */
package ai.grazie.code.exec.jvm

internal suspend fun Process.readOutputStream(outputBuffer: StringBuilder) {
    this.inputStream.bufferedReader().useLines { lines ->
        lines.forEach {
            outputBuffer.appendLine(it)
        }
    }
}
