/*
 * Builds a serializable description of one call expression in a parsed source file: the called
 * name, where that name starts, the receiver text for qualified calls, the call's arguments and
 * the file's imports. The offset-based build parses the text, finds the call at the given offset
 * and hands both trees to the node-based build. That build branches on language, and every branch
 * runs the same steps with that language's node and token types: find the reference expression,
 * collect arguments, take the identifier, test for a qualifier. Unsupported languages and missing
 * nodes give null rather than a partial record.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlinx.serialization.Serializable

/**
 * Here offset is the start of the called identifier, position is that offset converted against the
 * file text, language holds the enum's name, and objectIdentifier is an empty string for
 * unqualified calls.
 */
@Serializable
data class UsageInfo(
    val filePath: String,
    val offset: Int,
    val position: DocumentProvider.Position,
    val language: String,
    val name: String,
    val objectIdentifier: String,
    val arguments: List<ArgumentInfo>,
    val imports: List<ImportInfo>
) {

    companion object {
        /**
         * The offset passed in only locates the call; the stored offset is recomputed from the
         * identifier, so any offset inside the same call gives the same record. A null from getAst
         * or getCallUnderCaret ends the build with null.
         */
        fun build(filePath: String, offset: Int, text: String, language: Language): UsageInfo? {
            val ast = getAst(text, language) ?: return null
            val callNode = getCallUnderCaret(ast, language, offset) ?: return null
            return build(filePath, text, language, ast, callNode)
        }

        /**
         * Languages with no branch fall to else and return null.
         */
        fun build(filePath: String, text: String, language: Language, ast: SyntaxNode, callNode: SyntaxNode): UsageInfo? =
            when (language) {
                Language.Java -> {
                    val referenceExpr =
                        callNode.findFirstChild { it.type == JavaSyntaxElementType.REFERENCE_EXPRESSION } ?: return null
                    // The argument list is matched by a type name containing "EXPRESSION_LIST",
                    // not by a constant; without such a child the arguments are empty and the
                    // build goes on.
                    val arguments =
                        callNode.findFirstChild { it.type.toString().contains("EXPRESSION_LIST") }
                            ?.let { ArgumentInfo.build(it, language) }
                            ?: emptyList()
                    // Taking the last identifier child picks the called name in a qualified
                    // reference, so in list.add(x) the name is "add", not "list".
                    val identifier =
                        referenceExpr.findLastChild { it.type == JavaSyntaxTokenType.IDENTIFIER } ?: return null
                    val offset = identifier.startOffset.toInt()
                    // In Java a qualified reference holds its DOT as a direct child, so finding
                    // one marks a receiver call.
                    val isDotCall = referenceExpr.findFirstChild { it.type == JavaSyntaxTokenType.DOT } != null
                    val objectIdentifier =
                        if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""
                    // Imports are read from the whole tree, not from the call node, so every call
                    // in a file carries the same import list.
                    UsageInfo(
                        filePath,
                        offset,
                        Documents.toPosition(offset, text),
                        language.name,
                        identifier.getTextAsStr(),
                        objectIdentifier,
                        arguments,
                        ImportInfo.build(ast, language)
                    )
                }

                Language.Kotlin -> {
                    val referenceExpr =
                        callNode.findFirstChild { it.type == KtNodeTypes.REFERENCE_EXPRESSION } ?: return null
                    val arguments =
                        callNode.findFirstChild { it.type == KtNodeTypes.VALUE_ARGUMENT_LIST }
                            ?.let { ArgumentInfo.build(it, language) }
                            ?: emptyList()
                    val identifier = referenceExpr.findLastChild { it.type == KtTokens.IDENTIFIER } ?: return null
                    val offset = identifier.startOffset.toInt()
                    // A Kotlin call such as a.foo() sits inside a DOT_QUALIFIED_EXPRESSION, with
                    // the dot outside the reference, so the test looks at the call's parent; only
                    // a parent of exactly this type counts.
                    val isDotCall = callNode.parent()?.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION
                    val objectIdentifier =
                        if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""
                    UsageInfo(
                        filePath,
                        offset,
                        Documents.toPosition(offset, text),
                        language.name,
                        identifier.getTextAsStr(),
                        objectIdentifier,
                        arguments,
                        ImportInfo.build(ast, language)
                    )
                }

                // Python matches the Java pattern: the DOT is looked for among the reference
                // expression's children.
                Language.python -> {
                    val referenceExpr =
                        callNode.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION } ?: return null
                    val arguments =
                        callNode.findFirstChild { it.type == PyElementTypes.ARGUMENT_LIST }
                            ?.let { ArgumentInfo.build(it, language) }
                            ?: emptyList()
                    val identifier = referenceExpr.findLastChild { it.type == PyTokenTypes.IDENTIFIER } ?: return null
                    val offset = identifier.startOffset.toInt()
                    val isDotCall = referenceExpr.findFirstChild { it.type == PyTokenTypes.DOT } != null
                    val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""
                    UsageInfo(
                        filePath,
                        offset,
                        Documents.toPosition(offset, text),
                        language.name,
                        identifier.getTextAsStr(),
                        objectIdentifier,
                        arguments,
                        ImportInfo.build(ast, language)
                    )
                }

                // JavaScript and TypeScript share the JS element and token types, so one branch
                // serves both; language.name still tells them apart in the record.
                Language.javaScript, Language.typeScript -> {
                    val referenceExpr =
                        callNode.findFirstChild { it.type == JSElementTypes.REFERENCE_EXPRESSION } ?: return null
                    val arguments =
                        callNode.findFirstChild { it.type == JSElementTypes.ARGUMENT_LIST }
                            ?.let { ArgumentInfo.build(it, language) }
                            ?: emptyList()
                    // As in the other branches, a reference with no identifier child makes the
                    // whole build return null.
                    val identifier = referenceExpr.findLastChild { it.type == JSTokenTypes.IDENTIFIER } ?: return null
                    val offset = identifier.startOffset.toInt()
                    val isDotCall = referenceExpr.findFirstChild { it.type == JSTokenTypes.DOT } != null
                    val objectIdentifier = if (isDotCall) getObjectIdentifier(referenceExpr, language) else ""
                    UsageInfo(
                        filePath,
                        offset,
                        Documents.toPosition(offset, text),
                        language.name,
                        identifier.getTextAsStr(),
                        objectIdentifier,
                        arguments,
                        ImportInfo.build(ast, language)
                    )
                }

                else -> null
            }
    }
}
