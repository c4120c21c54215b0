package ai.grazie.utils.json.schema

/**
 * Something that carries a JSON schema as text.
 */
public interface WithSchema {
    /**
     * Implementers may compute the text on each read.
     */
    public val schema: String
}
