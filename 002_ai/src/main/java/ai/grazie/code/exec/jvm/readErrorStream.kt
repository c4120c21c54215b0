/*
 * Appends each standard-error line plus a newline to the buffer, then closes the stream.
 */
package ai.grazie.code.exec.jvm

internal suspend fun Process.readErrorStream(errorBuffer: StringBuilder) {
    this.errorStream.bufferedReader().useLines { errLines ->
        errLines.forEach {
            errorBuffer.appendLine(it)
        }
    }
}
