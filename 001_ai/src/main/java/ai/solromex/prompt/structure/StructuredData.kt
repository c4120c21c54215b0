package ai.solromex.prompt.structure

import ai.solromex.prompt.params.LLMParams

/**
 * A structure a model is asked to answer in: its [schema], sent with the request, and how its
 * text is read back.
 */
public abstract class StructuredData<TStructure, TSchema : LLMParams.Schema>(
    public val id: String,
    public val schema: TSchema,
) {
    /** Reads [text] as the structure; throws [IllegalArgumentException] when it does not fit. */
    public abstract fun parse(text: String): TStructure
}
