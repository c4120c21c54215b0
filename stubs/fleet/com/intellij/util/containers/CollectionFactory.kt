// Stand-in for fleet.com.intellij.util.containers.CollectionFactory: sets and maps keyed by char sequences by content.
package fleet.com.intellij.util.containers

import java.util.TreeMap
import java.util.TreeSet

object CollectionFactory {
    private fun comparator(caseSensitive: Boolean) = Comparator<CharSequence> { a, b ->
        if (caseSensitive) a.toString().compareTo(b.toString()) else a.toString().compareTo(b.toString(), ignoreCase = true)
    }

    /**
     * expectedSize is ignored, and this set iterates in sorted order. IntelliJ's is a hash set.
     */
    @JvmStatic
    fun createCharSequenceSet(caseSensitive: Boolean, expectedSize: Int = 0): MutableSet<CharSequence> = TreeSet(comparator(caseSensitive))

    @JvmStatic
    fun <V> createCharSequenceMap(caseSensitive: Boolean): MutableMap<CharSequence, V> = TreeMap(comparator(caseSensitive))
}
