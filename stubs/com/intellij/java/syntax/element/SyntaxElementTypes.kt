// Stand-in for com.intellij.java.syntax.element.SyntaxElementTypes: sets of Java node types.
package com.intellij.java.syntax.element

import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf

/**
 * The library's object has more sets than the one shown here.
 */
object SyntaxElementTypes {
    /** Every Java statement type. */
    val JAVA_STATEMENT_BIT_SET: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        *listOf(
            "EMPTY_STATEMENT", "BLOCK_STATEMENT", "EXPRESSION_STATEMENT", "EXPRESSION_LIST_STATEMENT", "DECLARATION_STATEMENT",
            "IF_STATEMENT", "WHILE_STATEMENT", "FOR_STATEMENT", "FOREACH_STATEMENT", "FOREACH_PATTERN_STATEMENT",
            "DO_WHILE_STATEMENT", "SWITCH_STATEMENT", "SWITCH_LABEL_STATEMENT", "SWITCH_LABELED_RULE", "BREAK_STATEMENT",
            "YIELD_STATEMENT", "CONTINUE_STATEMENT", "RETURN_STATEMENT", "THROW_STATEMENT", "SYNCHRONIZED_STATEMENT",
            "TRY_STATEMENT", "LABELED_STATEMENT", "ASSERT_STATEMENT",
        ).map { JavaSyntaxElementType.of(it) }.toTypedArray()
    )
}
