/*
 * Translates the JVM's os.arch and os.name system properties into the shared architecture and OS
 * enums, returning UNKNOWN for any value not matched.
 */
package ai.grazie.code.exec.jvm

import ai.grazie.code.exec.model.DeviceArchitecture
import ai.grazie.code.exec.model.DeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS

public object JVMDeviceMetadataProvider : DeviceMetadataProvider {
    override fun architecture(): DeviceArchitecture {
        val cpu = System.getProperty("os.arch")

         // Only exact strings match, so "x86" or "i386" map to UNKNOWN.
         return when (cpu) {
             "aarch64", "arm64" -> DeviceArchitecture.ARM_64
             "x86_64", "amd64" -> DeviceArchitecture.X86_64
             else -> DeviceArchitecture.UNKNOWN
        }
    }

    override fun os(): DeviceOS {
        val name = System.getProperty("os.name").lowercase()

        // "win" and "mac" may appear anywhere in the name, but Linux and Unix need the whole
        // lowercased name to match; for example "Linux" becomes LINUX.
        return when {
            "win" in name -> DeviceOS.WINDOWS
            "mac" in name -> DeviceOS.MAC_OS
            name == "linux" -> DeviceOS.LINUX
            name == "unix" -> DeviceOS.UNIX
            else -> DeviceOS.UNKNOWN
        }
    }
}
