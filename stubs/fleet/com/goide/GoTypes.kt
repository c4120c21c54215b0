// Stand-in for fleet.com.goide.GoTypes: the element types of Go syntax trees.
package fleet.com.goide

import com.intellij.platform.syntax.SyntaxElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * The node and token types of a Go tree. A construct or token without a constant here gets a type
 * made once from its grammar name or text ([forKind]).
 */
object GoTypes {
    @JvmField val PACKAGE_CLAUSE = SyntaxElementType("PACKAGE_CLAUSE")
    @JvmField val IMPORT_DECLARATION = SyntaxElementType("IMPORT_DECLARATION")
    @JvmField val FUNCTION_DECLARATION = SyntaxElementType("FUNCTION_DECLARATION")
    @JvmField val METHOD_DECLARATION = SyntaxElementType("METHOD_DECLARATION")
    @JvmField val SPEC_TYPE = SyntaxElementType("SPEC_TYPE")
    @JvmField val FIELD_DEFINITION = SyntaxElementType("FIELD_DEFINITION")
    @JvmField val METHOD_SPEC = SyntaxElementType("METHOD_SPEC")
    @JvmField val BLOCK = SyntaxElementType("BLOCK")
    @JvmField val CALL_EXPR = SyntaxElementType("CALL_EXPR")
    @JvmField val REFERENCE_EXPRESSION = SyntaxElementType("REFERENCE_EXPRESSION")
    @JvmField val IDENTIFIER = SyntaxElementType("IDENTIFIER")

    /** The type of the grammar construct or token [kind] (`if_statement` gives IF_STATEMENT, `{` gives `{`). */
    fun forKind(kind: String): SyntaxElementType = Kinds.byKind.computeIfAbsent(kind) {
        SyntaxElementType(if (it.all { c -> c.isLetter() || c == '_' }) it.uppercase() else it)
    }

    private object Kinds {
        val byKind = ConcurrentHashMap<String, SyntaxElementType>()
    }
}
