// Stand-in for fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes: the node types of a parsed Kotlin file.
package fleet.org.jetbrains.kotlin.kmp.parser

import com.intellij.platform.syntax.SyntaxElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * Kotlin node types; one type per name, so [of] gives the constant of that name.
 */
object KtNodeTypes {
    private val types = ConcurrentHashMap<String, SyntaxElementType>()

    /** The node type named [name]. */
    fun of(name: String): SyntaxElementType = types.computeIfAbsent(name) { SyntaxElementType(it) }

    val KT_FILE = of("KT_FILE")
    val PACKAGE_DIRECTIVE = of("PACKAGE_DIRECTIVE")
    val IMPORT_LIST = of("IMPORT_LIST")
    val IMPORT_DIRECTIVE = of("IMPORT_DIRECTIVE")
    val IMPORT_ALIAS = of("IMPORT_ALIAS")
    val CLASS = of("CLASS")
    val CLASS_BODY = of("CLASS_BODY")
    val OBJECT_DECLARATION = of("OBJECT_DECLARATION")
    val CLASS_INITIALIZER = of("CLASS_INITIALIZER")
    val PRIMARY_CONSTRUCTOR = of("PRIMARY_CONSTRUCTOR")
    val SECONDARY_CONSTRUCTOR = of("SECONDARY_CONSTRUCTOR")
    val FUN = of("FUN")
    val PROPERTY = of("PROPERTY")
    val PROPERTY_ACCESSOR = of("PROPERTY_ACCESSOR")
    val VALUE_PARAMETER_LIST = of("VALUE_PARAMETER_LIST")
    val VALUE_PARAMETER = of("VALUE_PARAMETER")
    val MODIFIER_LIST = of("MODIFIER_LIST")
    val ANNOTATION_ENTRY = of("ANNOTATION_ENTRY")
    val TYPE_REFERENCE = of("TYPE_REFERENCE")
    val BLOCK = of("BLOCK")
    val BODY = of("BODY")
    val CONDITION = of("CONDITION")
    val IF = of("IF")
    val THEN = of("THEN")
    val ELSE = of("ELSE")
    val FOR = of("FOR")
    val WHILE = of("WHILE")
    val DO_WHILE = of("DO_WHILE")
    val WHEN = of("WHEN")
    val WHEN_ENTRY = of("WHEN_ENTRY")
    val TRY = of("TRY")
    val CATCH = of("CATCH")
    val FINALLY = of("FINALLY")
    val LAMBDA_EXPRESSION = of("LAMBDA_EXPRESSION")
    val FUNCTION_LITERAL = of("FUNCTION_LITERAL")
    val CALL_EXPRESSION = of("CALL_EXPRESSION")
    val DOT_QUALIFIED_EXPRESSION = of("DOT_QUALIFIED_EXPRESSION")
    val SAFE_ACCESS_EXPRESSION = of("SAFE_ACCESS_EXPRESSION")
    val REFERENCE_EXPRESSION = of("REFERENCE_EXPRESSION")
    val VALUE_ARGUMENT_LIST = of("VALUE_ARGUMENT_LIST")
    val VALUE_ARGUMENT = of("VALUE_ARGUMENT")
    val VALUE_ARGUMENT_NAME = of("VALUE_ARGUMENT_NAME")
    val STRING_TEMPLATE = of("STRING_TEMPLATE")
}
