package ai.grazie.code.exec.model

/**
 * Operating system family of the device the code runs on.
 */
public enum class DeviceOS(public val display: String) {
    WINDOWS("Windows"),
    MAC_OS("macOS"),
    LINUX("Linux"),
    UNIX("Unix"),
    UNKNOWN("Unknown")
}
