// Stand-in for org.ixbetec.lang.core.psi.RsElementTypes: the element types of Rust syntax trees.
package org.ixbetec.lang.core.psi

import com.intellij.platform.syntax.SyntaxElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * The node and token types of a Rust tree. A construct or token without a constant here gets a type
 * made once from its grammar name or text ([forKind]).
 */
object RsElementTypes {
    @JvmField val FUNCTION = SyntaxElementType("FUNCTION")
    @JvmField val STRUCT_ITEM = SyntaxElementType("STRUCT_ITEM")
    @JvmField val TRAIT_ITEM = SyntaxElementType("TRAIT_ITEM")
    /** `mod name;`, a module whose body is in another file. */
    @JvmField val MOD_DECL_ITEM = SyntaxElementType("MOD_DECL_ITEM")
    /** `mod name { ... }`. */
    @JvmField val MOD_ITEM = SyntaxElementType("MOD_ITEM")
    @JvmField val NAMED_FIELD_DECL = SyntaxElementType("NAMED_FIELD_DECL")
    @JvmField val EXTERN_CRATE_ITEM = SyntaxElementType("EXTERN_CRATE_ITEM")
    @JvmField val USE_ITEM = SyntaxElementType("USE_ITEM")
    @JvmField val BLOCK = SyntaxElementType("BLOCK")
    @JvmField val CALL_EXPR = SyntaxElementType("CALL_EXPR")
    @JvmField val IDENTIFIER = SyntaxElementType("IDENTIFIER")

    /** The type of the grammar construct or token [kind] (`impl_item` gives IMPL_ITEM, `{` gives `{`). */
    fun forKind(kind: String): SyntaxElementType = Kinds.byKind.computeIfAbsent(kind) {
        SyntaxElementType(if (it.all { c -> c.isLetter() || c == '_' }) it.uppercase() else it)
    }

    private object Kinds {
        val byKind = ConcurrentHashMap<String, SyntaxElementType>()
    }
}
