package ai.grazie.code.features.python.completion.context.providers

import kotlinx.coroutines.flow.Flow

/**
 * Gives the top-level declarations of a Python file (imports, functions, classes, variables), each
 * as its source text with the declarations nested in it.
 */
interface PythonDeclarationsProvider<Path> {
    /**
     * Nested declarations come in each item's children, not as separate items of the flow.
     */
    suspend fun collectDeclarations(file: Path, options: DeclarationOptions): Flow<Declaration>

    /**
     * Which kinds of declarations are collected; all by default.
     */
    data class DeclarationOptions(
        val imports: Boolean = true,
        val functions: Boolean = true,
        val classes: Boolean = true,
        val variables: Boolean = true,
    )

    /**
     * There is one value per kind in DeclarationOptions: imports, functions, classes and
     * variables.
     */
    enum class DeclarationType { IMPORT, FUNCTION, CLASS, VARIABLE }

    /**
     * A declaration's [content] (its signature or statement text) and the declarations in its body.
     */
    data class Declaration(
        val type: DeclarationType,
        val content: String,
        val children: List<Declaration> = emptyList(),
    )
}
