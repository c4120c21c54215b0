// Stand-in for fleet.com.intellij.util.ArrayUtil: array helpers.
package fleet.com.intellij.util

object ArrayUtil {
    @JvmStatic
    inline fun <reified T> append(array: Array<T>, element: T): Array<T> = arrayOf(*array, element)
}
