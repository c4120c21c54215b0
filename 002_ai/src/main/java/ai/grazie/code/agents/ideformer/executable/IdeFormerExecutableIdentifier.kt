/*
 * Derives the download, file and resource names of one ideformer build from its version, OS and
 * architecture. Properties initialise top to bottom, so the identifier fields must stay above the
 * names built from them. Construction throws for an UNKNOWN OS or architecture.
 */
package ai.grazie.code.agents.ideformer.executable

import ai.grazie.code.agents.ideformer.executable.exception.UnsupportedArchitectureException
import ai.grazie.code.agents.ideformer.executable.exception.UnsupportedOsException
import ai.grazie.code.exec.model.DeviceArchitecture
import ai.grazie.code.exec.model.DeviceOS

data class IdeFormerExecutableIdentifier(
    val version: String,
    val os: DeviceOS,
    val arch: DeviceArchitecture
) {
    private val osIdentifier: String = when (os) {
        DeviceOS.WINDOWS -> "win"
        DeviceOS.MAC_OS -> "mac"
        DeviceOS.LINUX -> "linux"
        DeviceOS.UNIX -> "unix"
        DeviceOS.UNKNOWN -> throw UnsupportedOsException()
    }
    private val archIdentifier: String = when (arch) {
        // X86_64 appears as x86 in every derived name.
        DeviceArchitecture.X86_64 -> "x86"
        DeviceArchitecture.ARM_64 -> "arm64"
        DeviceArchitecture.UNKNOWN -> throw UnsupportedArchitectureException()
    }
    private val extension: String = when(os) {
        DeviceOS.WINDOWS -> ".exe"
        DeviceOS.MAC_OS -> ".app"
        else -> ""
    }
    @Suppress("MemberVisibilityCanBePrivate")
    private val executableBaseName: String = "ideformer-${version}-${osIdentifier}_${archIdentifier}"
    internal val executableName = executableBaseName + extension
    internal val archiveName = "$executableName.zip"
    /**
     * On macOS the download is the zip of the .app bundle; on other systems it is the bare
     * executable.
     */
    internal val downloadFile = if (os == DeviceOS.MAC_OS) {
        archiveName
    } else {
        executableName
    }
    internal val resourceBasePath = "ideformer-executable/${version}-${osIdentifier}_${archIdentifier}/$executableName"
    /**
     * For version 1.2 on MAC_OS and ARM_64 this is
     * ideformer-executable/1.2-mac_arm64/ideformer-1.2-mac_arm64.app/Contents/MacOS/ideformer-1.2-mac_arm64;
     * on other systems it equals resourceBasePath.
     */
    val resourcePath = if (os == DeviceOS.MAC_OS) {
        "$resourceBasePath/Contents/MacOS/$executableBaseName"
    } else {
        resourceBasePath
    }
}
