/*
 * Ranks the vertices of a JGraphT graph by personalized PageRank, using power iteration over
 * integer-indexed arrays. The constructor checks its parameters and the personalization map
 * eagerly. The lazy scores property runs the computation on first read and caches the result. Each
 * iteration spreads every vertex's score along its outgoing edges and sends the score held by
 * vertices without outgoing edges back through the personalization vector. It then rescales the
 * scores to sum to 1, stopping once no score moves by tolerance or the iteration budget is spent.
 */
package ai.jetbrains.code.features.repomap

import org.jgrapht.Graph
import org.jgrapht.Graphs
import kotlin.math.abs
import kotlin.math.max

/**
 * Computes a Personalized PageRank on a directed graph.
 * Implements a power iteration method for finding personalized PageRank scores.
 */
class PersonalizedPageRank<V, E>(
    private val graph: Graph<V, E>,
    private val personalization: Map<V, Double> = emptyMap(),
    private val dampingFactor: Double = DAMPING_FACTOR_DEFAULT,
    private val maxIterations: Int = MAX_ITERATIONS_DEFAULT,
    private val tolerance: Double = TOLERANCE_DEFAULT,
) {
    companion object {
        const val MAX_ITERATIONS_DEFAULT = 100
        const val TOLERANCE_DEFAULT = 0.0001
        const val DAMPING_FACTOR_DEFAULT = 0.85
    }

    init {
        require(maxIterations > 0) { "Maximum iterations must be positive" }
        require(dampingFactor in 0.0..1.0) { "Damping factor must be between 0.0 and 1.0" }
        require(tolerance > 0.0) { "Tolerance must be positive" }

        if (personalization.isNotEmpty()) {
            val sum = personalization.values.sum()
            // The sum may be off from 1 by at most 1e-6, so values 0.5, 0.3 and 0.2 pass.
            require(abs(sum - 1.0) <= 1e-6) {
                "Personalization vector must sum to 1, but sum is $sum"
            }
            // Every key must be a graph vertex; vertices missing from the map get weight 0 in the
            // personalization vector.
            personalization.keys.forEach { vertex ->
                require(graph.containsVertex(vertex)) {
                    "Personalization vector contains unknown vertex: $vertex"
                }
            }
        }
    }

    /**
     * Computes the personalized PageRank scores for all vertices.
     * @return Map of vertices to their PageRank scores
     */
    val scores: Map<V, Double> by lazy { computeScores() }

    private fun computeScores(): Map<V, Double> {
        val totalVertices = graph.vertexSet().size
        val isWeighted = graph.type.isWeighted

        // Initialize vertex mappings
        val vertexToIndex = graph.vertexSet().withIndex().associate { it.value to it.index }
        // Inverts the index map so arrays indexed 0 until totalVertices can be turned back into
        // vertices.
        val indexToVertex = vertexToIndex.entries.associate { it.value to it.key }

        // Initialize arrays for PageRank scores
        var curScore = DoubleArray(totalVertices) { 1.0 / totalVertices }
        var nextScore = DoubleArray(totalVertices)
        val outDegree = IntArray(totalVertices) { graph.outDegreeOf(indexToVertex[it]!!) }

        // Pre-compute incoming edges for each vertex
        val adjacencyLists = (0 until totalVertices).map { i ->
            val vertex = indexToVertex[i]!!
            // Holds, per target index, the index of each incoming edge's other end; parallel edges
            // repeat a source once per edge.
            graph.incomingEdgesOf(vertex)
                .map { edge -> vertexToIndex[Graphs.getOppositeVertex(graph, edge, vertex)]!! }
                .toIntArray()
        }

        // Get personalization vector
        val personalizationVector = if (personalization.isEmpty()) {
            DoubleArray(totalVertices) { 1.0 / totalVertices }
        } else {
            DoubleArray(totalVertices) {
                personalization.getOrDefault(indexToVertex[it], 0.0)
            }
        }

        // Initialize weight arrays if needed
        val weightSums = if (isWeighted) DoubleArray(totalVertices) else null
        val edgeWeights = if (isWeighted) {
            (0 until totalVertices).map { i ->
                val vertex = indexToVertex[i]!!
                // weights[j] is paired with adjacencyLists[i][j], so both loops depend on
                // incomingEdgesOf giving the same edge order.
                DoubleArray(graph.inDegreeOf(vertex)).also { weights ->
                    graph.incomingEdgesOf(vertex).forEachIndexed { j, edge ->
                        val source = Graphs.getOppositeVertex(graph, edge, vertex)
                        val sourceIdx = vertexToIndex[source]!!
                        val weight = graph.getEdgeWeight(edge)
                        weights[j] = weight
                        // Visiting each edge once from its target builds each source's total
                        // outgoing weight.
                        weightSums!![sourceIdx] += weight
                    }
                }
            }
        } else null

        // Power iteration
        var maxChange = tolerance
        var iterations = maxIterations

        while (iterations > 0 && maxChange >= tolerance) {
            // Handle dangling nodes
            val danglingWeight = (0 until totalVertices).sumOf { i ->
                if (outDegree[i] == 0) curScore[i] else 0.0
            }
            val danglingContribution = DoubleArray(totalVertices) {
                // That score is handed back in proportion to the personalization vector, damped
                // like ordinary edge flow.
                dampingFactor * danglingWeight * personalizationVector[it]
            }

            // Update scores for each vertex
            maxChange = 0.0
            for (i in 0 until totalVertices) {
                var contribution = 0.0
                val neighbors = adjacencyLists[i]

                if (isWeighted) {
                    val weights = edgeWeights!![i]
                    for (j in neighbors.indices) {
                        val w = neighbors[j]
                        if (outDegree[w] > 0) {
                            // A source passes on a share by edge weight: score 0.4 with
                            // out-weights 1 and 3 and damping 0.85 sends 0.85*0.4*3/4 = 0.255
                            // along the heavier edge.
                            contribution += (dampingFactor * curScore[w] * weights[j]) /
                                    weightSums!![w]
                        }
                    }
                } else {
                    for (w in neighbors) {
                        if (outDegree[w] > 0) {
                            // Unweighted, the share is split evenly: score 0.4 and out-degree 2
                            // send 0.17 along each edge.
                            contribution += (dampingFactor * curScore[w]) / outDegree[w]
                        }
                    }
                }

                val oldValue = curScore[i]
                // With a personalization vector summing to 1, the teleport, edge and dangling
                // terms together keep the total near 1.
                val newValue = (1 - dampingFactor) * personalizationVector[i] +
                        contribution + danglingContribution[i]

                // Change is measured before renormalization.
                maxChange = max(maxChange, abs(newValue - oldValue))
                nextScore[i] = newValue
            }

            // Swap arrays
            val tempArray = curScore
            curScore = nextScore
            nextScore = tempArray

            // Normalize scores to prevent numerical drift
            val sum = curScore.sum()
            // Rescaling happens only when drift exceeds 1e-10.
            if (abs(sum - 1.0) > 1e-10) {
                for (i in 0 until totalVertices) {
                    curScore[i] /= sum
                }
            }

            iterations--
        }

        return indexToVertex.entries.associate { it.value to curScore[it.key] }
    }
}
