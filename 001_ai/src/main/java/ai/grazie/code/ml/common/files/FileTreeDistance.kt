/*
 * Gives the number of directory steps between two paths: each path is split into components, the
 * shared leading components are counted, and each path's remaining components are added together.
 * Component lists are kept per path string, and common-prefix lengths are kept in the map passed
 * to the constructor.
 */
package ai.grazie.code.ml.common.files

class FileTreeDistance(lruCache: LinkedHashMap<Pair<String, String>, Int> = linkedMapOf()) {
    private val cachingExtractor = CachingExtractor(lruCache)

    fun extract(path1: String, path2: String): Int {
        val commonDepth = cachingExtractor.findCommonAncestor(path1, path2)
        val depth1 = cachingExtractor.getPathComponents(path1).size
        val depth2 = cachingExtractor.getPathComponents(path2).size
        // Example: "a/b/c" and "a/d" share 1 component, so the result is (3-1)+(2-1)=3.
        return (depth1 - commonDepth) + (depth2 - commonDepth)
    }

    class CachingExtractor(
        val lruCache: LinkedHashMap<Pair<String, String>, Int>
    ) {
        private val pathComponents = mutableMapOf<String, List<String>>()

        fun getPathComponents(path: String): List<String> {
            return pathComponents.getOrPut(path) {
                path.replace('\\', '/').split('/')
            }
        }

        fun findCommonAncestor(path1: String, path2: String): Int {
            // Ordering the pair means (x,y) and (y,x) share one cache entry.
            val (smallerPath, largerPath) = if (path1 < path2) Pair(path1, path2) else Pair(path2, path1)
            val cacheKey = Pair(smallerPath, largerPath)

            return lruCache.getOrPut(cacheKey) {
                val components1 = getPathComponents(smallerPath)
                val components2 = getPathComponents(largerPath)

                // Counts only matching leading components and stops at the first mismatch or at
                // the end of the shorter path.
                components1.zip(components2).takeWhile { it.first == it.second }.size
            }
        }
    }
}
