// Stand-in for fleet.com.jetbrains.python.syntax.element.PyElementTypes: the node types of Python syntax trees.
package fleet.com.jetbrains.python.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import java.util.concurrent.ConcurrentHashMap

/**
 * The inner nodes of a Python tree. A construct without a constant here gets a type made once from
 * its grammar name ([forKind]).
 */
object PyElementTypes {
    @JvmField val FILE = SyntaxElementType("Py:FILE")
    @JvmField val CLASS_DECLARATION = SyntaxElementType("Py:CLASS_DECLARATION")
    @JvmField val FUNCTION_DECLARATION = SyntaxElementType("Py:FUNCTION_DECLARATION")
    @JvmField val LAMBDA_EXPRESSION = SyntaxElementType("Py:LAMBDA_EXPRESSION")
    @JvmField val DECORATOR_LIST = SyntaxElementType("Py:DECORATOR_LIST")
    @JvmField val PARAMETER_LIST = SyntaxElementType("Py:PARAMETER_LIST")
    @JvmField val NAMED_PARAMETER = SyntaxElementType("Py:NAMED_PARAMETER")
    @JvmField val SINGLE_STAR_PARAMETER = SyntaxElementType("Py:SINGLE_STAR_PARAMETER")
    @JvmField val SLASH_PARAMETER = SyntaxElementType("Py:SLASH_PARAMETER")
    @JvmField val ANNOTATION = SyntaxElementType("Py:ANNOTATION")
    @JvmField val STATEMENT_LIST = SyntaxElementType("Py:STATEMENT_LIST")

    @JvmField val IMPORT_STATEMENT = SyntaxElementType("Py:IMPORT_STATEMENT")
    @JvmField val FROM_IMPORT_STATEMENT = SyntaxElementType("Py:FROM_IMPORT_STATEMENT")
    @JvmField val IMPORT_ELEMENT = SyntaxElementType("Py:IMPORT_ELEMENT")
    @JvmField val STAR_IMPORT_ELEMENT = SyntaxElementType("Py:STAR_IMPORT_ELEMENT")

    @JvmField val EXPRESSION_STATEMENT = SyntaxElementType("Py:EXPRESSION_STATEMENT")
    @JvmField val ASSIGNMENT_STATEMENT = SyntaxElementType("Py:ASSIGNMENT_STATEMENT")
    @JvmField val AUG_ASSIGNMENT_STATEMENT = SyntaxElementType("Py:AUG_ASSIGNMENT_STATEMENT")
    @JvmField val TYPE_DECLARATION_STATEMENT = SyntaxElementType("Py:TYPE_DECLARATION_STATEMENT")

    @JvmField val REFERENCE_EXPRESSION = SyntaxElementType("Py:REFERENCE_EXPRESSION")
    @JvmField val TARGET_EXPRESSION = SyntaxElementType("Py:TARGET_EXPRESSION")
    @JvmField val ASSIGNMENT_EXPRESSION = SyntaxElementType("Py:ASSIGNMENT_EXPRESSION")
    @JvmField val CALL_EXPRESSION = SyntaxElementType("Py:CALL_EXPRESSION")
    @JvmField val ARGUMENT_LIST = SyntaxElementType("Py:ARGUMENT_LIST")
    @JvmField val KEYWORD_ARGUMENT_EXPRESSION = SyntaxElementType("Py:KEYWORD_ARGUMENT_EXPRESSION")
    @JvmField val BINARY_EXPRESSION = SyntaxElementType("Py:BINARY_EXPRESSION")
    @JvmField val SUBSCRIPTION_EXPRESSION = SyntaxElementType("Py:SUBSCRIPTION_EXPRESSION")
    @JvmField val TUPLE_EXPRESSION = SyntaxElementType("Py:TUPLE_EXPRESSION")
    @JvmField val STRING_LITERAL_EXPRESSION = SyntaxElementType("Py:STRING_LITERAL_EXPRESSION")
    @JvmField val NUMERIC_LITERAL_EXPRESSION = SyntaxElementType("Py:NUMERIC_LITERAL_EXPRESSION")

    @JvmField val IMPORT_STATEMENTS: SyntaxElementTypeSet = syntaxElementTypeSetOf(IMPORT_STATEMENT, FROM_IMPORT_STATEMENT)
    @JvmField val STATEMENT_LISTS: SyntaxElementTypeSet = syntaxElementTypeSetOf(STATEMENT_LIST)

    /** The type of the grammar construct [kind] (`if_statement` gives Py:IF_STATEMENT). */
    fun forKind(kind: String): SyntaxElementType = Kinds.byKind.computeIfAbsent(kind) { SyntaxElementType("Py:${it.uppercase()}") }

    private object Kinds {
        val byKind = ConcurrentHashMap<String, SyntaxElementType>()
    }
}
