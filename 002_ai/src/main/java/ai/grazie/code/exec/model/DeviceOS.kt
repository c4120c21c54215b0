package ai.grazie.code.exec.model

/**
 * Operating system family of the device the code runs on.
 */
public enum class DeviceOS {
    WINDOWS,
    MAC_OS,
    LINUX,
    UNIX,
    UNKNOWN
}
