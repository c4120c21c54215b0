/*
 * Computes a shortest edit script between two lists with Myers' greedy search. It then rebuilds
 * the operations by walking saved copies of the frontier array back from the end.
 */
package ai.grazie.code.features.diff.algorithms

import ai.grazie.code.features.diff.Diff
import ai.grazie.code.features.diff.DiffAlgorithm
import ai.grazie.code.features.diff.DiffOperation

/**
 * Myers' O(ND) shortest edit script: keeps as many elements as possible, deletions before insertions
 * at each change.
 */
class MyersDiffAlgorithm<T> : DiffAlgorithm<T> {
    override val id: String = "myers"

    override fun diff(source: List<T>, target: List<T>): Diff<T> {
        val n = source.size
        val m = target.size
        val max = n + m
        val offset = max + 1
        // v holds, for each diagonal k = x - y, the furthest x reached. offset shifts k from
        // -max..max into valid indices.
        val v = IntArray(2 * max + 3)
        val trace = mutableListOf<IntArray>()

        search@ for (d in 0..max) {
            // The frontier is copied before each round, so trace[d] holds the state round d chose
            // its moves from, which the backtrack replays.
            trace += v.copyOf()
            for (k in -d..d step 2) {
                var x = if (k == -d || (k != d && v[offset + k - 1] < v[offset + k + 1])) v[offset + k + 1] else v[offset + k - 1] + 1
                var y = x - k
                while (x < n && y < m && source[x] == target[y]) { x++; y++ }
                v[offset + k] = x
                if (x >= n && y >= m) break@search
            }
        }

        // Walks the trace back from the end, collecting operations in reverse.
        val operations = ArrayList<DiffOperation<T>>()
        var x = n
        var y = m
        for (d in trace.indices.reversed()) {
            val vd = trace[d]
            val k = x - y
            // Repeats the forward choice: coming from k+1 means an insertion (x unchanged), and
            // coming from k-1 means a deletion.
            val prevK = if (k == -d || (k != d && vd[offset + k - 1] < vd[offset + k + 1])) k + 1 else k - 1
            val prevX = if (d == 0) 0 else vd[offset + prevK]
            val prevY = prevX - prevK
            // Emits the diagonal run as KEEP, then the single edit that led onto it.
            while (x > prevX && y > prevY) operations += DiffOperation(DiffOperation.Type.KEEP, source[--x]).also { y-- }
            if (d > 0) {
                if (x == prevX) operations += DiffOperation(DiffOperation.Type.INSERT, target[--y])
                else operations += DiffOperation(DiffOperation.Type.DELETE, source[--x])
            }
        }
        return Diff(operations.asReversed().toList())
    }

    companion object {
        val string: MyersDiffAlgorithm<String> = MyersDiffAlgorithm()
    }
}
