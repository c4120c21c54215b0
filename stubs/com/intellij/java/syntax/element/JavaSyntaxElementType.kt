// Stand-in for com.intellij.java.syntax.element.JavaSyntaxElementType: the node types of a parsed Java file.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementType
import java.util.concurrent.ConcurrentHashMap

/**
 * Java node types; one type per name, so [of] gives the constant of that name.
 */
object JavaSyntaxElementType {
    /**
     * Unlike the library, whose node types are a fixed set of declared constants, this stub's of()
     * makes a type for any name, once per name, so names such as EMPTY_STATEMENT that have no
     * constant still get a shared type.
     */
    private val types = ConcurrentHashMap<String, SyntaxElementType>()

    /** The node type named [name]. */
    fun of(name: String): SyntaxElementType = types.computeIfAbsent(name) { SyntaxElementType(it) }

    val JAVA_FILE = of("JAVA_FILE")
    val PACKAGE_STATEMENT = of("PACKAGE_STATEMENT")
    val IMPORT_LIST = of("IMPORT_LIST")
    val IMPORT_STATEMENT = of("IMPORT_STATEMENT")
    val IMPORT_STATIC_STATEMENT = of("IMPORT_STATIC_STATEMENT")
    val IMPORT_MODULE_STATEMENT = of("IMPORT_MODULE_STATEMENT")
    val IMPORT_STATIC_REFERENCE = of("IMPORT_STATIC_REFERENCE")
    val MODULE_REFERENCE = of("MODULE_REFERENCE")
    val JAVA_CODE_REFERENCE = of("JAVA_CODE_REFERENCE")
    val CLASS = of("CLASS")
    val ANONYMOUS_CLASS = of("ANONYMOUS_CLASS")
    val METHOD = of("METHOD")
    val FIELD = of("FIELD")
    val LOCAL_VARIABLE = of("LOCAL_VARIABLE")
    val PARAMETER_LIST = of("PARAMETER_LIST")
    val PARAMETER = of("PARAMETER")
    val MODIFIER_LIST = of("MODIFIER_LIST")
    val CODE_BLOCK = of("CODE_BLOCK")
    val BLOCK_STATEMENT = of("BLOCK_STATEMENT")
    val IF_STATEMENT = of("IF_STATEMENT")
    val FOR_STATEMENT = of("FOR_STATEMENT")
    val FOREACH_STATEMENT = of("FOREACH_STATEMENT")
    val FOREACH_PATTERN_STATEMENT = of("FOREACH_PATTERN_STATEMENT")
    val WHILE_STATEMENT = of("WHILE_STATEMENT")
    val DO_WHILE_STATEMENT = of("DO_WHILE_STATEMENT")
    val TRY_STATEMENT = of("TRY_STATEMENT")
    val CATCH_SECTION = of("CATCH_SECTION")
    val SWITCH_STATEMENT = of("SWITCH_STATEMENT")
    val SWITCH_EXPRESSION = of("SWITCH_EXPRESSION")
    val SWITCH_LABEL_STATEMENT = of("SWITCH_LABEL_STATEMENT")
    val SWITCH_LABELED_RULE = of("SWITCH_LABELED_RULE")
    val SYNCHRONIZED_STATEMENT = of("SYNCHRONIZED_STATEMENT")
    val LAMBDA_EXPRESSION = of("LAMBDA_EXPRESSION")
    val EXPRESSION_LIST = of("EXPRESSION_LIST")
    val METHOD_CALL_EXPRESSION = of("METHOD_CALL_EXPRESSION")
    val REFERENCE_EXPRESSION = of("REFERENCE_EXPRESSION")
}
