package ai.grazie.code.insight.model

/**
 * A piece of source [text] that starts at [offset] in its file.
 */
data class CodeElement(val text: String, val offset: Int)

/**
 * These are the only block kinds, and BlockTypeOptions.supportedTypes chooses among them. A block
 * keeps its type even when its identifier, body or documentation is null.
 */
enum class CodeBlockType {
    CLASS,
    FUNCTION,
}

/**
 * A class or function of a file: its identifier, its declaration (header), the [delimiter] written
 * between declaration and body when they are put together, its body and its documentation.
 */
data class CodeBlock(
    val type: CodeBlockType,
    val identifier: CodeElement?,
    val declaration: CodeElement,
    val delimiter: String?,
    val body: CodeElement?,
    val documentation: CodeElement?,
)

/**
 * A code block with the blocks nested in it, in source order.
 */
data class CodeBlockTree(val codeBlock: CodeBlock, val child: List<CodeBlockTree>)

/**
 * The block types a collection gives.
 */
data class BlockTypeOptions(val supportedTypes: Set<CodeBlockType>)
