/*
 * Runs a local helper daemon as a child process and hands callers the connection config they need
 * to reach its HTTP server on 127.0.0.1. Startup binds a free port, launches the executable with
 * its settings in environment variables, and waits until launched jobs report that the daemon
 * started and that its server child PID is known. It then asks the server for an auth file path
 * and reads the token from that file. All start, stop and periodic health-check work runs inside
 * `stateManager.withStateLockResult`, so the `IdeFormerDaemonState` (PIDs, port, token) is read
 * and replaced under one lock. Stopping sends a polite kill, polls `/health`, and escalates to a
 * forced kill.
 */
package ai.grazie.code.agents.ideformer.daemon

import ai.grazie.code.agents.ideformer.connection.IdeFormerClientConnectionConfig
import ai.grazie.code.agents.ideformer.daemon.exceptions.IdeFormerLocalAuthException
import ai.grazie.code.exec.model.DeviceOS
import io.github.oshai.kotlinlogging.KotlinLogging
import io.ktor.client.HttpClient
import io.ktor.http.encodedPath
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.defaultRequest
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode
import io.ktor.http.URLProtocol
import java.net.ServerSocket
import java.nio.file.Path
import java.nio.file.Paths
import java.util.concurrent.CancellationException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong
import kotlin.io.path.readText
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.TimeSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.jetbrains.annotations.VisibleForTesting

/**
 * Manages the lifecycle of a IdeFormer daemon.
 *
 * This class starts a IdeFormer daemon, checks its health periodically, and stops it.
 *
 * @param config A [IdeFormerDaemonConfig] containing the daemon's configuration.
 * @param cs A [CoroutineScope] for managing coroutines.
 * @param baseHttpClient Custom configured [HttpClient] to use as a base client for requests to the daemon. Will be configured with [HttpClient.config]
 * to send requests to the local IdeFormer address.
 */
class IdeFormerDaemonManager(
    internal val config: IdeFormerDaemonConfig,
    private val cs: CoroutineScope,
    baseHttpClient: HttpClient = HttpClient(CIO),
) {
    /**
     * Derived from the caller's client so its engine and plugins are kept; the default request
     * fixes plain HTTP to the loopback host, so each call below only sets a port and a path.
     */
    private val httpClient = baseHttpClient.config {
        defaultRequest {
            url {
                protocol = URLProtocol.HTTP
                host = IDE_FORMER_LOCAL_HOST
            }
        }
    }
    private val json = Json
    internal val logger = KotlinLogging.logger {}
    /**
     * Holds the current daemon state; every method that reads or replaces that state does so
     * through its lock.
     */
    @VisibleForTesting
    internal val stateManager = IdeFormerDaemonStateManager()
    /**
     * Kept so `startHealthCheckJob` does not launch a second loop while one is still active.
     */
    internal var healthCheckJob: Job? = null
    private val ideFormerExecutableResolver = IdeFormerExecutableResolver(config, javaClass.classLoader)
    /**
     * A getter, so the executable is resolved again each time a run command is built rather than
     * once at construction.
     */
    private val ideFormerExecutable: Path
        get() = ideFormerExecutableResolver.resolve()

    /**
     * The daemon takes no arguments; port, parent PID and logging are passed through the
     * environment in `tryStartService`.
     */
    private fun ideFormerRunCommand(): List<String> {
        val executableAbsoluteFilePath = ideFormerExecutable.toAbsolutePath().toString()
        return listOf(executableAbsoluteFilePath)
    }

    /**
     * Targets both known PIDs in one command. For example, processPid 100 and serverProcessPid 200
     * with forced on Linux give `kill -SIGKILL 100 200`, and on Windows give `taskkill /pid 100
     * /pid 200 /f`. Without forced, the Unix form sends `kill`'s default signal and the Windows
     * form omits `/f`.
     */
    @VisibleForTesting
    internal fun ideFormerStopCommand(state: IdeFormerDaemonState, forced: Boolean): List<String> {
        // Null PIDs are dropped, so a state holding only the daemon PID still yields a command. A
        // state with neither PID throws before any process is spawned.
        val processPids = listOfNotNull(state.processPid, state.serverProcessPid).map { it.toString() }
        if (processPids.isEmpty()) {
            throw IllegalStateException("No running IdeFormer process pids to stop")
        }
        return when (IdeFormerDaemonConfig.os) {
            DeviceOS.MAC_OS, DeviceOS.LINUX, DeviceOS.UNIX -> buildList {
                add("kill")
                if (forced) add("-SIGKILL") // Forcefully terminate
                addAll(processPids)
            }
            DeviceOS.WINDOWS -> buildList {
                add("taskkill")
                for (processPid in processPids) {
                    add("/pid")
                    add(processPid)
                }
                if (forced) add("/f")
            }
            DeviceOS.UNKNOWN -> throw UnsupportedOperationException("Unsupported and unknown OS")
        }
    }

    /**
     * Binding port 0 lets the OS pick an unused port. The socket is closed on leaving `use`, which
     * releases the port so the daemon can bind it.
     */
    private fun findFreePort(): Int {
        ServerSocket(0).use {
            return it.localPort
        }
    }

    /**
     * Counts the daemon as running only when `GET /health` on the recorded port answers 200.
     * Connection failures and every other throwable count as not running.
     */
    @OptIn(ExperimentalStdlibApi::class)
    @VisibleForTesting
    internal suspend fun isServiceRunning(state: IdeFormerDaemonState): Boolean {
        // A state that never recorded a port cannot have a reachable server.
        val port = state.serverPort ?: return false

        return try {
            HttpStatement(
                HttpRequestBuilder().apply {
                    this.url {
                        this.port = port
                        encodedPath = "/health"
                    }
                    this.method = HttpMethod.Get
                },
                httpClient,
            ).execute().status == HttpStatusCode.OK
        } catch (e: Throwable) {
            return false
        }
    }

    /**
     * The loop sleeps first and then checks, so the first check comes one interval after launch.
     * Each check runs under the state lock, so it cannot overlap with a start or stop.
     */
    private fun startHealthCheckJob() {
        // A zero or negative interval turns periodic health checks off entirely.
        if (config.healthCheckIntervalMillis <= 0) return
        // Prevents duplicate loops. A finished or cancelled job is replaced by a new one.
        if (healthCheckJob != null && healthCheckJob?.isActive == true) return
        healthCheckJob = cs.launch(Dispatchers.IO) {
            while (isActive) {
                delay(config.healthCheckIntervalMillis)
                // check the daemon while holding the state lock
                stateManager.withStateLockResult(
                    IdeFormerDaemonManagerStartHealthCheckJobInvokeSuspendInlinedWithStateLockClosure1x1(
                        this@IdeFormerDaemonManager,
                        this,
                    )
                )
            }
        }
    }

    @OptIn(ExperimentalStdlibApi::class)
    private suspend fun tryStartService(state: IdeFormerDaemonState, port: Int): IdeFormerDaemonState {
        // Taken before the process is spawned, so the launched observer can measure elapsed time
        // from the real start.
        val markStart = TimeSource.Monotonic.markNow()

        val pb = ProcessBuilder(ideFormerRunCommand())
        val currentPid = ProcessHandle.current().pid()
        // The daemon is configured through environment variables
        pb.environment()["IDEFORMER_PORT"] = port.toString()
        // Passes this JVM's PID so the daemon knows which process launched it.
        pb.environment()["IDEFORMER_PARENT_PID"] = currentPid.toString()
        pb.environment()["IDEFORMER_SIMPLE_LOGGING"] = "True"
        pb.environment()["IDEFORMER_ENABLE_BASIC_AUTH"] = "True"
        val logPath = config.logFile
        if (logPath != null) {
            pb.environment()["IDEFORMER_LOG_FILE_PATH"] = logPath.toAbsolutePath().toString()
        }
        // The daemon's working directory comes from the config, not from this process.
        pb.directory(config.workingDir.toFile())
        val process = pb.start()
        logger.info { "IdeFormer daemon started, PID: ${process.pid()}" }

        // The daemon PID is recorded at once, so any stop attempt from here on has at least one
        // PID to kill.
        val state = state.copy(processPid = process.pid())
        // -1 stays as the "not found yet" value until the observer job stores a positive server
        // PID. Any value of 0 or less is treated as missing.
        val serverPid = AtomicLong(-1)
        val ideFormerIsStarted = AtomicBoolean(false)

        // launch server pid observer job, so it sets it once found
        cs.launch(
            Dispatchers.IO,
            block = IdeFormerDaemonManagerTryStartServiceClosure3(process, this, markStart, ideFormerIsStarted, serverPid),
        )

        cs.launch(context = Dispatchers.IO, block = IdeFormerDaemonManagerTryStartServiceClosure4(process, this))

        // Checks are ordered so that a daemon that never signalled startup is reported as such,
        // even if a PID was somehow set. A null result means both conditions were met.
        fun getErrorMessage(): String? {
            return when {
                !ideFormerIsStarted.get() -> "IdeFormer daemon did not start successfully"
                serverPid.get() <= 0L -> "IdeFormer daemon started, but could not find child server process PID"
                else -> null
            }
        }

        // The wait is bounded by `startTimeoutMillis`; the outcome is judged in `finally` from the
        // two shared flags, not from how the wait ended.
        try {
            withTimeout(
                config.startTimeoutMillis,
                IdeFormerDaemonManagerTryStartServiceClosure5(ideFormerIsStarted, serverPid, this),
            )
        } catch (e: TimeoutCancellationException) {
            // The timeout is only logged. The `finally` block then turns the missing flag or PID
            // into the exception.
            logger.error(e) { "Timeout while waiting for IdeFormer server process PID" }
        } finally {
            // On failure, the daemon and any server PID found so far are stopped before throwing.
            // The `IllegalStateException` is one that `tryStartServiceWithBackoff` retries.
            val error = getErrorMessage()
            if (error != null) {
                logger.error { "$error. Stopping the process..." }
                tryStopService(state.copy(serverProcessPid = serverPid.get().takeIf { it > 0L }, serverPort = port))
                throw IllegalStateException(error)
            }
        }

        // From here on, both PIDs and the port are known, so the failure path below can stop the
        // whole process tree.
        val serverRunningState = state.copy(
            serverProcessPid = serverPid.get(),
            serverPort = port,
        )

        // fetch the local auth token from the running server
        val connectProcess = try {
            val response = HttpStatement(
                HttpRequestBuilder().apply {
                    this.url {
                        this.port = port
                        encodedPath = "/v1/ideformer/auth_file_path"
                    }
                    this.method = HttpMethod.Get
                },
                httpClient,
            ).execute()

            // Expects a JSON body such as {"auth_file_path": "/tmp/x"}. The token is the full text
            // of that file, and a missing key, a non-200 status or an unreadable file all end in
            // failure.
            val authToken = if (response.status == HttpStatusCode.OK) {
                val body = json.decodeFromString<JsonElement>(response.bodyAsText())
                val localAuthFilePath = Paths.get(body.jsonObject.getValue("auth_file_path").jsonPrimitive.content)
                localAuthFilePath.readText()
            } else {
                error("IdeFormer auth file endpoint returned ${response.status}")
            }
            Result.success(authToken)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Result.failure(e)
        }

        // An auth failure stops the running daemon and is wrapped in
        // `IdeFormerLocalAuthException`, which the backoff loop rethrows without retrying.
        val authToken = connectProcess.getOrElse { e ->
            logger.error(e) { "Cannot find local auth token. Stopping the process..." }
            tryStopService(serverRunningState)
            throw IdeFormerLocalAuthException(e)
        }

        return serverRunningState.copy(localAuthToken = authToken)
    }

    /**
     * Always returns a fresh default state on success. It throws only when even the forced kill
     * command fails to exit within five seconds.
     */
    internal suspend fun tryStopService(state: IdeFormerDaemonState): IdeFormerDaemonState {
        logger.info { "Shutting down IdeFormer daemon" }
        val process = ProcessBuilder(ideFormerStopCommand(state, forced = false)).start()
        // If the stop command exits in time, poll until the daemon is down; otherwise kill it forcefully
        if (process.waitFor(IDE_FORMER_SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            // `waitFor` only covers the kill command itself, so the daemon is then polled up to
            // four times, 300 ms apart, roughly 1.2 s in all, before the forced kill is used.
            repeat(IDE_FORMER_SHUTDOWN_POLLING_ATTEMPTS) {
                // poll until it stops
                delay(IDE_FORMER_SHUTDOWN_POLLING_INTERVAL_MILLIS)
                if (!isServiceRunning(state)) {
                    return IdeFormerDaemonState()
                }
            }
        }
        // Reached when the stop command timed out or the health endpoint still answered 200 after
        // every poll.
        logger.warn { "IdeFormer daemon did not exit gracefully, killing..." }
        val killProcess = ProcessBuilder(ideFormerStopCommand(state, forced = true)).start()
        if (!killProcess.waitFor(IDE_FORMER_SHUTDOWN_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS)) {
            throw IllegalStateException("IdeFormer daemon did not exit gracefully and could not be killed")
        }
        return IdeFormerDaemonState()
    }

    /**
     * Tries up to four starts on the same port, with waits of 300, 600 and 1200 ms between them.
     * The exception from the last attempt is rethrown.
     */
    internal suspend fun tryStartServiceWithBackoff(
        state: IdeFormerDaemonState,
        port: Int,
    ): IdeFormerDaemonState {
        var currentDelay = IDE_FORMER_STARTUP_INTERVAL_MILLIS
        for (attempt in 0 until IDE_FORMER_STARTUP_ATTEMPTS) {
            val attemptMessage = "attempt ${attempt + 1}"
            try {
                logger.info { "Attempting to start service... ($attemptMessage)" }
                return tryStartService(state, port).also {
                    logger.info { "Service started successfully on $attemptMessage" }
                }
            } catch (e: IdeFormerLocalAuthException) {
                // Local auth failures are not retried and are rethrown to the caller
                throw e
            } catch (e: Exception) {
                logger.error(e) { "Service start failed on $attemptMessage: ${e.message}" }

                // `attempt` is zero-based, so this is true on the fourth failure, when no retry
                // remains.
                if (attempt + 1 >= IDE_FORMER_STARTUP_ATTEMPTS) {
                    logger.error { "Max retry attempts reached. Could not start the service." }
                    throw e
                } else {
                    logger.info { "Retrying after ${currentDelay.milliseconds.inWholeSeconds} seconds..." }
                    delay(currentDelay)
                    currentDelay *= 2 // exponential backoff
                }
            }
        }
        throw IllegalStateException("Service start failed after backoff retries")
    }

    /**
     * Starts a IdeFormer daemon if it is not running.
     *
     * @return The connection config to the daemon.
     */
    @OptIn(ExperimentalStdlibApi::class)
    suspend fun startServiceIfNotRunning(): IdeFormerClientConnectionConfig {
        // Decides and starts under the lock, so concurrent callers cannot launch two daemons. A
        // healthy existing state is reused as it is.
        return stateManager.withStateLockResult { state ->
            val serviceRunningState = if (isServiceRunning(state)) {
                logger.info {
                    "IdeFormer daemon is already running (daemon pid = ${state.processPid}, " +
                        "server pid = ${state.serverProcessPid})"
                }
                state
            } else {
                logger.info { "Starting new IdeFormer daemon" }

                // A previously recorded port is reused; a free one is found only when the state
                // has none.
                val servicePort = state.serverPort ?: findFreePort()
                tryStartServiceWithBackoff(state, servicePort)
            }

            // launch health check liveness job
            startHealthCheckJob()

            // The non-null assertion holds because `isServiceRunning` returns true only with a
            // port set, and `tryStartService` always records one. The lambda pairs the new state
            // with the config this function returns.
            serviceRunningState to IdeFormerClientConnectionConfig(
                URLProtocol.HTTP,
                IDE_FORMER_LOCAL_HOST,
                serviceRunningState.serverPort!!,
                IdeFormerDaemonManagerStartServiceIfNotRunningClosure2x1(this@IdeFormerDaemonManager),
            )
        }
    }

    /**
     * With gracefully set, waits two minutes before taking the lock, so a start that comes in
     * during the wait can still run first.
     */
    suspend fun stopService(gracefully: Boolean = false) {
        if (gracefully) {
            // Grace period before stopping the service
            delay(IDE_FORMER_GRACEFUL_SHUTDOWN_MILLIS)
        }

        stateManager.withStateLockResult(IdeFormerDaemonManagerStopServiceInlinedWithStateLockClosure(this))
    }

    companion object {
        /**
         * Captures the digits between the brackets, so "Started server process [4321]" gives group
         * 1 = "4321".
         */
        internal val IDE_FORMER_SERVER_PID_MESSAGE_PATTERN = Regex("Started server process \\[(\\d+)]")
        private val IDE_FORMER_GRACEFUL_SHUTDOWN_MILLIS = 2.minutes.inWholeMilliseconds
        private val IDE_FORMER_SHUTDOWN_TIMEOUT_MILLIS = 5.seconds.inWholeMilliseconds
        private const val IDE_FORMER_LOCAL_HOST = "127.0.0.1"
        private const val IDE_FORMER_STARTUP_ATTEMPTS = 4
        private const val IDE_FORMER_STARTUP_INTERVAL_MILLIS = 300L
        private const val IDE_FORMER_SHUTDOWN_POLLING_ATTEMPTS = 4
        private const val IDE_FORMER_SHUTDOWN_POLLING_INTERVAL_MILLIS = 300L
        private const val IDE_FORMER_RUNNING_INDICATOR = "(Press CTRL+C to quit)"
    }
}
