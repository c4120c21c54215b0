/*
 * Holds a non-negative byte count and renders it for display in 1024-step units, up to YB.
 */
package ai.grazie.code.agents.ideformer.executable

class DataSize(val bytes: Long) {
    companion object {
        private const val UNIT_SIZE = 1024
        private val UNITS = listOf("B", "KB", "MB", "GB", "TB", "PB", "EB", "ZB", "YB")
    }

    init {
        require(bytes >= 0) { "Byte size must not be negative!" }
    }

    override fun toString(): String {
        if (bytes < UNIT_SIZE) return "${bytes}B"

        var unitIndex = 0
        var unitSize = 1L
        // Grows the divisor by 1024 while another whole unit fits, stopping at YB. For example,
        // 1536 bytes gives divisor 1024 and index 1, which prints as 1.50KB.
        while (bytes >= unitSize * UNIT_SIZE && unitIndex < UNITS.size - 1) {
            unitSize *= UNIT_SIZE
            unitIndex++
        }

        return "%.2f%s".format(bytes.toDouble() / unitSize, UNITS[unitIndex])
    }
}
