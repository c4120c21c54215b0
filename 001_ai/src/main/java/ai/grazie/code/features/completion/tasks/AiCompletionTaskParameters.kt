package ai.grazie.code.features.completion.tasks

import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.files.model.Documents
import ai.grazie.model.jet.Context
import ai.grazie.model.jet.ContextItem
import ai.grazie.model.task.exec.TaskParameters
import ai.grazie.model.task.library.code.attributes.OptContext
import ai.grazie.utils.attributes.AttributeDescriptor
import ai.solromex.rag.base.files.DocumentProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.takeWhile
import kotlinx.coroutines.flow.toList

/**
 * The maximum number of characters [prepareCompleteJetParams] is allowed to form parameters for [AiCompletionTask].
 */
private const val DEFAULT_CHARS_LIMIT: Int = 32000

/**
 * Splits [text] into a prefix and suffix by the given [offset] (in characters).
 */
fun splitIntoPrefixAndSuffix(text: String, offset: Int): Pair<String, String> =
    text.take(offset) to text.drop(offset)

/**
 * Prepares parameters for [AiCompletionTask] from the given source (file) [path] and [offset] (in characters) within
 * the corresponding document.
 *
 * The resulting parameters are formed by combining a trimmed document prefix, suffix, a [context], and the relative
 * path (retrieved with [toRelativeFilePath]) to the source path within [documentProvider].
 * Returns `null` if the document text for [path] is not available.
 *
 * **Important.** To form the parameters, a limit of [charsLimit] characters is taken into account. After that limit is
 * reached, the parameters are given as ready and will not change.
 */
suspend fun <Path, Document> prepareCompleteJetParams(
    documentProvider: DocumentProvider<Path, Document>,
    path: Path,
    offset: Int,
    context: Flow<CollectedContext<Path>>,
    prefixDescriptor: AttributeDescriptor.Text,
    suffixDescriptor: AttributeDescriptor.Text,
    filepathDescriptor: AttributeDescriptor.OptText,
    contextDescriptor: OptContext,
    charsLimit: Int = DEFAULT_CHARS_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?,
): TaskParameters? {
    val documentText = Documents.textByPath(documentProvider, path) ?: return null

    // An offset past the end makes the whole text the prefix; a negative offset makes take throw.
    val (prefix, suffix) = splitIntoPrefixAndSuffix(documentText, offset)

    val (limitedPrefix, limitedSuffix, relativeFilePath, limitedContext) = prepareJetParameters(
        prefix = prefix,
        suffix = suffix,
        path = path,
        context = context,
        charsLimit = charsLimit,
        toRelativeFilePath = toRelativeFilePath,
    )

    return TaskParameters.build {
        add(prefixDescriptor, limitedPrefix)
        add(suffixDescriptor, limitedSuffix)
        add(filepathDescriptor, relativeFilePath)
        add(contextDescriptor, limitedContext)
    }
}

private suspend fun <Path> prepareJetParameters(
    prefix: String,
    suffix: String,
    path: Path,
    context: Flow<CollectedContext<Path>>,
    charsLimit: Int = DEFAULT_CHARS_LIMIT,
    toRelativeFilePath: suspend (Path) -> String?,
): JetTaskParameters {
    // Budget shared, in order, by the path, the prefix, the suffix and then the context.
    var availableChars = charsLimit

    val filepath = toRelativeFilePath(path).orEmpty()

    // Filepath

    val fullFilePath = countCharsAndTakeAsIs(listOf(filepath), charsLimit)?.also {
        // A path longer than the limit is dropped entirely (null) and costs nothing.
        availableChars -= it.first
    }?.second?.single()

    // Prefix and suffix

    val trimmedPrefix = countCharsAndTruncate(text = prefix, availableChars = availableChars, takeLast = true)
        .also { availableChars -= it.length }

    // The suffix only gets what the path and prefix left. With a limit of 100, a 10-character path
    // and a 120-character prefix, the prefix keeps its last 90 characters and the suffix is empty.
    val trimmedSuffix = countCharsAndTruncate(text = suffix, availableChars = availableChars)
        .also { availableChars -= it.length }

    // Context

    val contextItems = context.mapNotNull { item ->
        countCharsAndTakeAsIs(listOf(toRelativeFilePath(item.path).orEmpty(), item.content), availableChars)?.let { (usedChars, texts) ->
            availableChars -= usedChars
            // The origin and the type name are joined with no separator.
            ContextItem(origin = "${item.origin}${item.type.name}", path = texts[0], content = texts[1])
        }
    }.takeWhile {
        // Collection stops at the first item after which no budget is left. Context items that do
        // not fit are skipped, so a later, smaller item may still be taken.
        availableChars > 0
    }.toList()

    // The collected context is reversed, so the first item taken ends up last.
    return JetTaskParameters(
        trimmedPrefix,
        trimmedSuffix,
        fullFilePath,
        Context(contextItems.asReversed().toTypedArray()),
    )
}

/**
 * With takeLast, the end of the text is kept, which for the prefix is the part next to the offset.
 */
private fun countCharsAndTruncate(
    text: String,
    availableChars: Int,
    takeLast: Boolean = false,
): String = if (takeLast) text.takeLast(availableChars) else text.take(availableChars)

/**
 * All or nothing: returns the texts unchanged with their total length, or null if together they
 * exceed the budget.
 */
private fun countCharsAndTakeAsIs(
    texts: List<String>,
    availableChars: Int,
): Pair<Int, List<String>>? {
    val usedChars = texts.sumOf { it.length }
    return if (usedChars > availableChars) null
    else usedChars to texts
}
