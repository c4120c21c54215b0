package ai.grazie.code.agents.ideformer.daemon

import kotlinx.serialization.Serializable

/**
 * State of the IDE Former Daemon.
 *
 * @property processPid The PID of the daemon process (if any), if specified, must be positive.
 * @property serverProcessPid The PID of the server process (if any), if specified, must be positive.
 * @property serverPort The port where IDE server is located (if any), if specified, must be positive.
 * @property localAuthToken The authentication token for communicating with IDE, if specified, must not be blank.
 */
@Serializable
public data class IdeFormerDaemonState(
    val processPid: Long? = null,
    val serverProcessPid: Long? = null,
    val serverPort: Int? = null,
    val localAuthToken: String? = null
) {
    /**
     * Checks run at construction, including deserialization, so an invalid value throws
     * IllegalArgumentException instead of producing a state. Null always passes.
     */
    init {
        processPid?.let { require(it > 0) { "process PID must be positive or null" } }
        serverProcessPid?.let { require(it > 0) { "server process PID must be positive or null" } }
        serverPort?.let { require(it > 0) { "server port must be positive or null" } }
        // Blank, not just empty, fails: "  " is rejected.
        localAuthToken?.let { require(it.isNotBlank()) { "local auth token must not be blank or must be null" } }
    }

    /**
     * Empty companion gives a target for extension functions on the type.
     */
    public companion object;
}
