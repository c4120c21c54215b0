// Stand-in for fleet.com.intellij.psi.tree.IElementType: the kind of a token or of a node, compared by identity.
package fleet.com.intellij.psi.tree

import fleet.com.intellij.lang.Language
import java.util.concurrent.CopyOnWriteArrayList

/** A token or node kind with a [debugName] and the [language] it belongs to; every one made is kept in [registered]. */
open class IElementType(val debugName: String, language: Language?) {
    private val lang = language

    /**
     * A null language stays null here, while IntelliJ's IElementType puts Language.ANY in its
     * place.
     */
    open val language: Language? get() = lang

    init {
        registered.add(this)
    }

    override fun toString(): String = debugName

    companion object {
        /** Every element type made so far, in order of creation. */
        @JvmStatic
        val registered: MutableList<IElementType> = CopyOnWriteArrayList()
    }
}
