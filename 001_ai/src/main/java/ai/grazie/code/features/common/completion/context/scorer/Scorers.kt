package ai.grazie.code.features.common.completion.context.scorer

import ai.grazie.DataHolder
import ai.grazie.code.features.common.completion.context.CollectedContext
import ai.grazie.code.features.common.uniqueLines
import ai.grazie.code.files.model.textByPath
import ai.grazie.code.files.model.DocumentProvider
import kotlin.math.ln
import kotlin.math.sqrt

/**
 * A score stored on a context under this key; the class name without "Key" names the metric.
 */
abstract class MetricKey<T : Comparable<T>> : DataHolder.Key<T>()

/** Intersection over union of the distinct non-blank lines of a context and the current file. */
object FileLinesIOUKey : MetricKey<Double>()

/** Cosine similarity of the TF-IDF vectors of a context and the current file. */
object TFIDFKey : MetricKey<Double>()

/**
 * Scores all candidate contexts for the file [origin] at once, storing the score on each.
 */
interface ContextScorer<Path> {
    suspend fun score(origin: Path, offset: Int, contexts: List<CollectedContext<Path>>)
}

/**
 * Stores [FileLinesIOUKey]: shared distinct trimmed lines over all distinct lines of both texts.
 */
class FileLinesIOUContextScorer<Path>(private val documentProvider: DocumentProvider<Path, *>) : ContextScorer<Path> {
    override suspend fun score(origin: Path, offset: Int, contexts: List<CollectedContext<Path>>) {
        val current = (documentProvider.textByPath(origin) ?: return).uniqueLines()
        for (context in contexts) {
            val lines = context.content.uniqueLines()
            val union = (current + lines).size
            context.put(FileLinesIOUKey, if (union == 0) 0.0 else current.intersect(lines).size.toDouble() / union)
        }
    }
}

/**
 * Stores [TFIDFKey]: the candidates and the current file are the documents, words (letters,
 * digits, underscores) the terms.
 */
class FileTFIDFContextScorer<Path>(private val documentProvider: DocumentProvider<Path, *>) : ContextScorer<Path> {
    override suspend fun score(origin: Path, offset: Int, contexts: List<CollectedContext<Path>>) {
        val current = termCounts(documentProvider.textByPath(origin) ?: return)
        val documents = contexts.map { termCounts(it.content) }
        val all = documents + listOf(current)
        val documentFrequency = HashMap<String, Int>()
        all.forEach { doc -> doc.keys.forEach { documentFrequency.merge(it, 1, Int::plus) } }
        fun vector(doc: Map<String, Int>) = doc.mapValues { (term, count) ->
            count * (ln((1.0 + all.size) / (1.0 + documentFrequency.getValue(term))) + 1.0)
        }
        val query = vector(current)
        val queryNorm = sqrt(query.values.sumOf { it * it })
        contexts.zip(documents).forEach { (context, doc) ->
            val v = vector(doc)
            val norm = sqrt(v.values.sumOf { it * it })
            val dot = v.entries.sumOf { (term, weight) -> weight * (query[term] ?: 0.0) }
            context.put(TFIDFKey, if (norm == 0.0 || queryNorm == 0.0) 0.0 else dot / (norm * queryNorm))
        }
    }

    private fun termCounts(text: String): Map<String, Int> =
        Regex("\\w+").findAll(text).groupingBy { it.value }.eachCount()
}

/** Jaccard similarity of the token sets of a snippet and of the lines before the caret. */
object SnippetJaccardKey : MetricKey<Double>()
