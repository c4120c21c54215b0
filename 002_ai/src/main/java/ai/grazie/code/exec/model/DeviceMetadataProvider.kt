package ai.grazie.code.exec.model

/**
 * Tells which operating system and CPU architecture the device has.
 */
public interface DeviceMetadataProvider {
    public fun architecture(): DeviceArchitecture

    public fun os(): DeviceOS
}
