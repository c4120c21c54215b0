package ai.grazie.code.exec.model

/**
 * CPU architecture of the device the code runs on.
 */
public enum class DeviceArchitecture {
    ARM_64,
    X86_64,
    UNKNOWN
}
