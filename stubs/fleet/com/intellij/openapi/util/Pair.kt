// Stand-in for fleet.com.intellij.openapi.util.Pair: an immutable pair of two values.
package fleet.com.intellij.openapi.util

data class Pair<A, B>(@JvmField val first: A, @JvmField val second: B) {
    companion object {
        @JvmStatic
        fun <A, B> pair(first: A, second: B): Pair<A, B> = Pair(first, second)
    }
}
