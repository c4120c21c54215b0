package ai.grazie.code.exec.model

/**
 * CPU architecture of the device the code runs on.
 */
public enum class DeviceArchitecture(public val display: String) {
    ARM_64("arm64"),
    X86_64("x86_64"),
    /**
     * display is the label for text, for example "arm64", and is distinct from the constant name.
     */
    UNKNOWN("unknown")
}
