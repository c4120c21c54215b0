// Stand-in for fleet.com.goide.GoTypes: the element types of Go syntax trees.
package fleet.com.goide

import fleet.com.intellij.lang.Language
import fleet.com.intellij.psi.tree.IElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * The node and token types of a Go tree. A construct or token without a constant here gets a type
 * made once from its grammar name or text ([forKind]).
 */
object GoTypes {
    private val GO = Language("go")

    @JvmField val PACKAGE_CLAUSE = IElementType("PACKAGE_CLAUSE", GO)
    @JvmField val IMPORT_DECLARATION = IElementType("IMPORT_DECLARATION", GO)
    @JvmField val FUNCTION_DECLARATION = IElementType("FUNCTION_DECLARATION", GO)
    @JvmField val METHOD_DECLARATION = IElementType("METHOD_DECLARATION", GO)
    @JvmField val SPEC_TYPE = IElementType("SPEC_TYPE", GO)
    @JvmField val FIELD_DEFINITION = IElementType("FIELD_DEFINITION", GO)
    @JvmField val METHOD_SPEC = IElementType("METHOD_SPEC", GO)
    @JvmField val BLOCK = IElementType("BLOCK", GO)
    @JvmField val CALL_EXPR = IElementType("CALL_EXPR", GO)
    @JvmField val REFERENCE_EXPRESSION = IElementType("REFERENCE_EXPRESSION", GO)
    @JvmField val IDENTIFIER = IElementType("IDENTIFIER", GO)

    /** The type of the grammar construct or token [kind] (`if_statement` gives IF_STATEMENT, `{` gives `{`). */
    fun forKind(kind: String): IElementType = Kinds.byKind.computeIfAbsent(kind) {
        IElementType(if (it.all { c -> c.isLetter() || c == '_' }) it.uppercase() else it, GO)
    }

    private object Kinds {
        val byKind = ConcurrentHashMap<String, IElementType>()
    }
}
