package ai.grazie.code.features.javascript.completion.context.providers.api

/**
 * Parses `data:[<mediatype>][;base64],<data>` URIs.
 */
class UriDataSchemeParser {
    /**
     * The parsed URI, or null when [uri] is not a data URI or has no comma before its data. A missing
     * media type stands for `text/plain`.
     */
    fun parse(uri: String): DataURI? {
        if (!isDataURI(uri)) return null
        val comma = uri.indexOf(',')
        if (comma < 0) return null
        // For `data:text/html;charset=utf-8;base64,abc` the header is [text/html, charset=utf-8,
        // base64] and the data is `abc`.
        val header = uri.substring(DATA_SCHEME.length, comma).split(';')
        // Base64 is only read after the media-type slot, so `data:base64,x` has base64 as its
        // content type.
        val isBase64 = header.size > 1 && header.last().equals(BASE64, ignoreCase = true)
        // Segments without `=`, or starting with it, are dropped.
        val parameters = header.drop(1).dropLast(if (isBase64) 1 else 0).mapNotNull {
            val eq = it.indexOf('=')
            if (eq <= 0) null else it.substring(0, eq).trim().lowercase() to it.substring(eq + 1).trim()
        }.toMap()
        // `data:,x` has an empty media type and gets text/plain.
        val contentType = header.first().trim().lowercase().ifEmpty { DEFAULT_CONTENT_TYPE }
        return DataURI(DataURI.MediaType(contentType, parameters), isBase64, uri.substring(comma + 1))
    }

    companion object {
        private const val DATA_SCHEME = "data:"
        private const val BASE64 = "base64"
        private const val DEFAULT_CONTENT_TYPE = "text/plain"

        fun isDataURI(uri: String): Boolean = uri.startsWith(DATA_SCHEME, ignoreCase = true)
    }
}
