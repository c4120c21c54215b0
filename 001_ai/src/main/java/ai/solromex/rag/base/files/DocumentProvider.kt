package ai.solromex.rag.base.files

/**
 * The code engine's [ai.grazie.code.files.model.DocumentProvider] under the name the RAG layer
 * uses; positions and ranges are the same types.
 */
interface DocumentProvider<in Path, Document> : ai.grazie.code.files.model.DocumentProvider<Path, Document> {
    /**
     * These aliases let code in this layer write DocumentProvider.Position without naming the code
     * engine's type.
     */
    typealias Position = ai.grazie.code.files.model.DocumentProvider.Position
    typealias DocumentRange = ai.grazie.code.files.model.DocumentProvider.DocumentRange
}
