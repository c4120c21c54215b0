/*
 * Turns a flow of Python declarations into one CollectedContext for a file. Each declaration
 * becomes a text block of its own line followed by its children's lines, depth first, and the
 * blocks are joined with a newline, leaving an empty line between them.
 */
package ai.grazie.code.features.python.completion.context.providers

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.python.completion.context.extractor.PythonDeclarationsContextExtractor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.toList

suspend fun <Path> Flow<PythonDeclarationsProvider.Declaration>.toCollectedContext(file: Path, origin: String): CollectedContext<Path> {
    // Writes the declaration and all of its nested children, one per line
    fun PythonDeclarationsProvider.Declaration.appendTo(sb: StringBuilder) {
        sb.append(content).append('\n')
        children.forEach { it.appendTo(sb) }
    }

    fun PythonDeclarationsProvider.Declaration.toText(): String {
        val sb = StringBuilder()
        appendTo(sb)
        return sb.toString()
    }

    // toList waits for the whole flow to finish before any text is built; an empty flow gives
    // empty content.
    return CollectedContext(
        path = file,
        content = toList().map { it.toText() }.joinToString("\n"),
        origin = origin,
        type = PythonDeclarationsContextExtractor.contextType
    )
}
