/*
 * Holds a byte count together with a content type that may be absent.
 */
package ai.grazie.code.agents.ideformer.executable

import io.ktor.http.ContentType

internal data class ExecutableResult(val bytes: Long, val contentType: ContentType?)
