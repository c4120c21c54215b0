@file:JvmName("IdeFormerClientKt")

package ai.grazie.code.agents.ideformer.connection

import io.ktor.client.engine.HttpClientEngineConfig
import io.ktor.client.engine.HttpClientEngineFactory
import io.ktor.client.engine.cio.CIO

// Engine used for the base HTTP client when none is supplied.
public fun engineFactoryProvider(): HttpClientEngineFactory<HttpClientEngineConfig> = CIO
