/*
 * Provides file helpers for installing a downloaded executable: a hex SHA-256 of a stream, and zip
 * extraction. Extraction runs the external unzip command into a temporary directory, which then
 * replaces the target. The shared copy options control that final move.
 */
package ai.grazie.code.agents.ideformer.executable

import ai.grazie.code.exec.jvm.JVMDeviceMetadataProvider
import ai.grazie.code.exec.model.DeviceOS
import java.io.InputStream
import java.nio.file.CopyOption
import java.nio.file.Path
import java.nio.file.StandardCopyOption
import java.security.MessageDigest
import kotlin.io.path.absolutePathString
import kotlin.io.path.createTempDirectory
import kotlin.io.path.moveTo

/**
 * REPLACE_EXISTING is always set; ATOMIC_MOVE is added only when running on macOS.
 */
val standardCopyOptions = buildList<CopyOption> {
    add(StandardCopyOption.REPLACE_EXISTING)
    if (JVMDeviceMetadataProvider.os() == DeviceOS.MAC_OS) {
        add(StandardCopyOption.ATOMIC_MOVE)
    }
}.toTypedArray()

/**
 * Reads the stream to its end in 1 KB chunks without closing it, and returns 64 lowercase hex
 * characters, two per digest byte.
 */
fun calculateSHA256Checksum(stream: InputStream): String {
    val digest = MessageDigest.getInstance("SHA256")
    val buffer = ByteArray(1024)
    var bytesRead: Int

    while (stream.read(buffer).also { bytesRead = it } != -1) {
        digest.update(buffer, 0, bytesRead)
    }
    return digest.digest().joinToString("") { "%02x".format(it) }
}

fun Path.unzip(dirToExtract: Path) {
    if (JVMDeviceMetadataProvider.os() == DeviceOS.WINDOWS) {
        TODO("JBAI-11755: Windows is not supported yet")
    }

    val tmpDir = createTempDirectory().toAbsolutePath()
    try {
        val zipFilePath = this.absolutePathString()
        val process = ProcessBuilder("unzip", zipFilePath, "-d", tmpDir.absolutePathString())
            .inheritIO()
            .start()
        // A failed extraction leaves the existing target untouched.
        val exitCode = process.waitFor()
        check(exitCode == 0) { "unzip exited with code $exitCode" }

        // The old target is removed first because moving a directory onto a non-empty directory
        // fails even with REPLACE_EXISTING.
        dirToExtract.toFile().deleteRecursively()
        tmpDir.moveTo(dirToExtract, *standardCopyOptions)
    } finally {
        // Removes the extracted files if unzip or the move fails; after a successful move the
        // temporary path no longer exists.
        tmpDir.toFile().deleteRecursively()
    }
}
