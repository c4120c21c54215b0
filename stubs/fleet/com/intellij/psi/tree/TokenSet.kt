// Stand-in for fleet.com.intellij.psi.tree.TokenSet: an immutable set of element types.
package fleet.com.intellij.psi.tree

import java.util.Collections
import java.util.IdentityHashMap

/** An immutable set of element types, compared by identity. */
class TokenSet private constructor(types: Collection<IElementType?>, private val matching: ((IElementType) -> Boolean)? = null) {
    private val set: MutableSet<IElementType> = Collections.newSetFromMap(IdentityHashMap())

    init {
        types.forEach { if (it != null) set.add(it) }
    }

    operator fun contains(type: IElementType?): Boolean = type != null && (type in set || matching?.invoke(type) == true)

    val types: Array<IElementType>
        get() = (set + IElementType.registered.filter { contains(it) }).toTypedArray()

    /**
     * Only the types given at creation are printed, so types matched by a forAllMatching predicate
     * are left out. IntelliJ prints all its types.
     */
    override fun toString(): String = set.toString()

    companion object {
        @JvmField
        val EMPTY: TokenSet = TokenSet(emptyList())

        @JvmStatic
        fun create(vararg types: IElementType?): TokenSet = TokenSet(types.asList())

        @JvmStatic
        fun orSet(vararg sets: TokenSet): TokenSet {
            val matchers = sets.mapNotNull { it.matching }
            return TokenSet(sets.flatMap { it.set }, if (matchers.isEmpty()) null else { t -> matchers.any { it(t) } })
        }

        @JvmStatic
        fun andSet(a: TokenSet, b: TokenSet): TokenSet = TokenSet(a.types.filter { it in b })

        @JvmStatic
        fun andNot(a: TokenSet, b: TokenSet): TokenSet = TokenSet(a.types.filter { it !in b })

        /** The element types that satisfy [predicate], also those made later. */
        @JvmStatic
        fun forAllMatching(predicate: (IElementType) -> Boolean): TokenSet = TokenSet(emptyList(), predicate)
    }
}
