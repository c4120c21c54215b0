// Stand-in for fleet.com.intellij.util.ThreeState: yes, no or unsure.
package fleet.com.intellij.util

enum class ThreeState {
    YES, NO, UNSURE;

    /**
     * UNSURE gives false here, while IntelliJ's ThreeState.toBoolean throws IllegalStateException
     * for it.
     */
    fun toBoolean(): Boolean = this == YES

    companion object {
        @JvmStatic
        fun fromBoolean(value: Boolean): ThreeState = if (value) YES else NO
    }
}
