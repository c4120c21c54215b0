/*
 * Models a sentence together with its dependency-tree nodes and turns lists of them into a
 * serializable CoNLL-U style batch. Each Node finds its word through a TextRange into the sentence
 * text and links to its head through headId.
 */
package ai.grazie.tree.model

import ai.grazie.text.TextRange
import ai.grazie.utils.multiplatform.SafeJsExport
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@SafeJsExport
@Serializable
data class SentenceWithTreeDependencies(
    val text: String,
    val tree: Array<Node>,
    val confidenceMetrics: ConfidenceMetrics? = null
) {
    @Serializable
    data class ConfidenceMetrics(
        val minRelsDiff: Double,
        val minArcsDiff: Double
    )

    /**
     * Parallel lists: index i holds the metrics of the sentence at trees[i].
     */
    @Serializable
    data class BatchConfidenceMetrics(
        val minRelsDiff: List<Double>,
        val minArcsDiff: List<Double>
    )

    @Serializable
    data class Node(
        val range: TextRange,
        val id: String,
        val headId: String,
        val dependency: String
    )

    @Serializable
    data class ConlluBatch(
        val trees: List<String>,
        @SerialName("confidence_metrics")
        val confidenceMetrics: BatchConfidenceMetrics? = null
    )

    // Equality is based on the text and the tree contents only; confidence metrics are ignored.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SentenceWithTreeDependencies

        if (text != other.text) return false
        /**
         * contentEquals compares the array's elements, since Array equality alone would compare
         * only identity.
         */
        if (!tree.contentEquals(other.tree)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Mirrors equals by leaving the confidence metrics out, so equal objects hash alike.
        result = 31 * result + tree.contentHashCode()
        return result
    }

    companion object {
        fun empty(sentence: String): SentenceWithTreeDependencies
            = SentenceWithTreeDependencies(sentence, arrayOf())

        /**
         * Each sentence becomes newline-joined rows of ten tab-separated columns, with underscores
         * for unused ones. For example, id "1", the range over "Cats", head "0" and dependency
         * "nsubj" give "1\tCats\t_\t_\t_\t_\t0\tnsubj\t_\t_".
         */
        fun toConlluBatch(deps: List<SentenceWithTreeDependencies>): ConlluBatch =
            ConlluBatch(
                trees = deps.map { dep ->
                    dep.tree
                        .joinToString("\n")
                        {
                            "${it.id}\t${it.range.substring(dep.text)}\t_\t_\t_\t_\t${it.headId}\t${it.dependency}\t_\t_"
                        }
                },
                confidenceMetrics = deps.takeIf { it.all { it.confidenceMetrics != null }}?.let {
                    // Reached only when every sentence has metrics, so the !! calls cannot fail.
                    // One missing entry makes the batch metrics null, and an empty input list
                    // gives empty lists.
                    BatchConfidenceMetrics(
                        it.map { it.confidenceMetrics!!.minRelsDiff },
                        it.map { it.confidenceMetrics!!.minArcsDiff }
                    )
                }
            )
    }
}
