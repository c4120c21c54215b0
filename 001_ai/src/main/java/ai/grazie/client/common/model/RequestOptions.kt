package ai.grazie.client.common.model

import ai.grazie.model.cloud.HeaderCollection
import kotlin.time.Duration

/** Per-request [headers], query [parameters] and [timeout]. */
class RequestOptions(
    val headers: HeaderCollection = HeaderCollection(),
    val parameters: QueryParameterCollection = QueryParameterCollection(),
    val timeout: Duration? = null,
)
