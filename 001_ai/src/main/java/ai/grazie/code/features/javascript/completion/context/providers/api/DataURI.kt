package ai.grazie.code.features.javascript.completion.context.providers.api

/**
 * A `data:` URI (RFC 2397): its media type, whether the data is base64 encoded, and the data part
 * as written.
 */
data class DataURI(val mediaType: MediaType, val isBase64: Boolean, val data: String) {
    /**
     * A media type such as `text/javascript`, with its parameters (e.g. `charset`).
     */
    data class MediaType(val contentType: String, val parameters: Map<String, String> = emptyMap())
}
