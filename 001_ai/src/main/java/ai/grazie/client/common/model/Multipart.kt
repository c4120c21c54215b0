package ai.grazie.client.common.model

/** A multipart form: named [parts], each with its bytes and content type. */
class Multipart(val parts: List<Part>) {
    /**
     * contentType and fileName default to null. Nothing here keeps part names unique.
     */
    class Part(val name: String, val content: ByteArray, val contentType: String? = null, val fileName: String? = null)
}
