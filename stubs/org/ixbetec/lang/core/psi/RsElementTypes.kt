// Stand-in for org.ixbetec.lang.core.psi.RsElementTypes: the element types of Rust syntax trees.
package org.ixbetec.lang.core.psi

import fleet.com.intellij.lang.Language
import fleet.com.intellij.psi.tree.IElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * The node and token types of a Rust tree. A construct or token without a constant here gets a type
 * made once from its grammar name or text ([forKind]).
 */
object RsElementTypes {
    private val RUST = Language("Rust")

    @JvmField val FUNCTION = IElementType("FUNCTION", RUST)
    @JvmField val STRUCT_ITEM = IElementType("STRUCT_ITEM", RUST)
    @JvmField val TRAIT_ITEM = IElementType("TRAIT_ITEM", RUST)
    /** `mod name;`, a module whose body is in another file. */
    @JvmField val MOD_DECL_ITEM = IElementType("MOD_DECL_ITEM", RUST)
    /** `mod name { ... }`. */
    @JvmField val MOD_ITEM = IElementType("MOD_ITEM", RUST)
    @JvmField val NAMED_FIELD_DECL = IElementType("NAMED_FIELD_DECL", RUST)
    @JvmField val EXTERN_CRATE_ITEM = IElementType("EXTERN_CRATE_ITEM", RUST)
    @JvmField val USE_ITEM = IElementType("USE_ITEM", RUST)
    @JvmField val BLOCK = IElementType("BLOCK", RUST)
    @JvmField val CALL_EXPR = IElementType("CALL_EXPR", RUST)
    @JvmField val IDENTIFIER = IElementType("IDENTIFIER", RUST)

    /** The type of the grammar construct or token [kind] (`impl_item` gives IMPL_ITEM, `{` gives `{`). */
    fun forKind(kind: String): IElementType = Kinds.byKind.computeIfAbsent(kind) {
        IElementType(if (it.all { c -> c.isLetter() || c == '_' }) it.uppercase() else it, RUST)
    }

    private object Kinds {
        val byKind = ConcurrentHashMap<String, IElementType>()
    }
}
