/*
 * Extracts a description of each parameter (name, type text, default-value text and a variadic
 * flag) from a method's syntax tree for Java, Kotlin, Python, JavaScript and TypeScript. The build
 * entry point first finds the parameter-list child of the method node for the given language. It
 * then hands that list to a per-language extractor, which walks the list's direct children and
 * reads tokens from each parameter node. Languages outside this set, or a method with no parameter
 * list, yield an empty list.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getTextAsStr

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.typescript.TypeScriptStubElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlinx.serialization.Serializable

/**
 * Each field is null when the matching node is absent; type is always null for
 * JavaScript/TypeScript, and defaultValue is always null for Java.
 */
@Serializable
data class ParameterInfo(
    val name: String?,
    val type: String?,
    val defaultValue: String?,
    val isVariadic: Boolean
) {
    companion object {
        /**
         * The two when blocks must cover the same languages: a language found in the first but
         * missing from the second still returns an empty list.
         */
        fun build(methodNode: SyntaxNode,
                  language: Language): List<ParameterInfo> {
            val parameterList = when (language) {
                Language.Java -> methodNode.findFirstChild { it.type == JavaSyntaxElementType.PARAMETER_LIST }
                Language.Kotlin -> methodNode.findFirstChild { it.type == KtNodeTypes.VALUE_PARAMETER_LIST }
                Language.python -> methodNode.findFirstChild {
                    // Because && binds tighter than ||, PARAMETER_LIST always matches, while
                    // ARGUMENT_LIST matches only when the node itself is a class declaration.
                    it.type == PyElementTypes.PARAMETER_LIST || methodNode.type == PyElementTypes.CLASS_DECLARATION && it.type == PyElementTypes.ARGUMENT_LIST
                }
                Language.typeScript, Language.javaScript -> methodNode.findFirstChild { it.elementTypeIn(JSElementTypes.PARAMETER_LISTS) }
                else -> null
            } ?: return emptyList()

            return when (language) {
                Language.Java -> extractJavaParameters(parameterList)
                Language.Kotlin -> extractKotlinParameters(parameterList)
                Language.python -> extractPythonParameters(parameterList)
                Language.javaScript, Language.typeScript -> extractJavaScriptParameters(parameterList)
                else -> emptyList()
            }
        }

        private fun extractJavaParameters(parameterList: SyntaxNode): List<ParameterInfo> {
            // Parameters and their types are matched by the type's string form, "PARAMETER" and
            // "TYPE", rather than by element-type constants.
            return parameterList.children()
                .filter { it.type.toString() == "PARAMETER" }
                .map { param ->
                    val nameNode = param.findFirstChild { it.type == JavaSyntaxTokenType.IDENTIFIER }
                    val typeNode = param.findFirstChild { it.type.toString() == "TYPE" }
                    val name = nameNode?.getTextAsStr()
                    val type = typeNode?.getTextAsStr()
                    // Only a direct ELLIPSIS child counts, so for String... args the flag is true.
                    val isVariadic = param.children().any { it.type == JavaSyntaxTokenType.ELLIPSIS }

                    ParameterInfo(name, type, null, isVariadic)
                }
                .toList()
        }

        private fun extractKotlinParameters(parameterList: SyntaxNode): List<ParameterInfo> {
            return parameterList.children()
                .filter { it.type == KtNodeTypes.VALUE_PARAMETER }
                .map { param ->
                    val nameNode = param.findFirstChild { it.type == KtTokens.IDENTIFIER }
                    // The type is the full TYPE_REFERENCE text, e.g. "List<String>?".
                    val typeNode = param.findFirstChild { it.type == KtNodeTypes.TYPE_REFERENCE }
                    val eqNode = param.findFirstChild { it.type == KtTokens.EQ }

                    // the default value is the first non-whitespace child after '='
                    val eqIndex = if (eqNode == null) param.children().toList().size else param.children().indexOf(eqNode)

                    // Without '=', eqIndex equals the child count, so no index can exceed it and
                    // the default is null. With children [name, ':', ws, type, ws, '=', ws, 5],
                    // '=' sits at index 5 and the match is "5" at index 7.
                    val defaultValueNode = param.findFirstChild {
                        it.type != KtTokens.WHITE_SPACE && param.children().indexOf(it) > eqIndex
                    }
                    // Varargs are detected by searching the parameter's whole text for "vararg ",
                    // not by looking for a modifier token.
                    ParameterInfo(
                        nameNode?.getTextAsStr(),
                        typeNode?.getTextAsStr(),
                        defaultValueNode?.getTextAsStr(),
                        param.getTextAsStr().contains("vararg ")
                    )
                }
                .toList()
        }

        private fun extractPythonParameters(parameterList: SyntaxNode): List<ParameterInfo> {
            // SINGLE_STAR_PARAMETER is kept, so a bare * separator yields an entry with a null
            // name.
            val parameterTypes = setOf(PyElementTypes.NAMED_PARAMETER, PyElementTypes.SINGLE_STAR_PARAMETER)
            val typeAnnotationTypes = setOf(PyElementTypes.REFERENCE_EXPRESSION, PyElementTypes.SUBSCRIPTION_EXPRESSION,
                PyElementTypes.BINARY_EXPRESSION)

            return parameterList.children()
                .filter { parameterTypes.contains(it.type) }
                .map { param ->
                    val nameNode = param.findFirstChild { it.type == PyTokenTypes.IDENTIFIER }
                    val hasEq = param.children().any { it.type == PyTokenTypes.EQ }
                    // The default is assumed to be the last child, so for x: int = 5 it is "5".
                    val defaultValueNode = if (hasEq) param.lastChild() else null
                    // The type is kept only when the annotation holds a reference, subscription or
                    // binary expression, e.g. int, list[int] or int | None; any other form gives a
                    // null type.
                    val typeAnnotation = param.findFirstChild { it.type == PyElementTypes.ANNOTATION }?.let {
                        it.findFirstChild { inner -> typeAnnotationTypes.contains(inner.type) }
                    }

                    // A '*' or '**' token child marks *args or **kwargs as variadic.
                    ParameterInfo(
                        nameNode?.getTextAsStr(),
                        typeAnnotation?.getTextAsStr(),
                        defaultValueNode?.getTextAsStr(),
                        param.children().any { it.type == PyTokenTypes.MULT || it.type == PyTokenTypes.EXP }
                    )
                }
                .toList()
        }

        private fun extractJavaScriptParameters(parameterList: SyntaxNode): List<ParameterInfo> {
            return parameterList.children()
                .filter { it.type == JSElementTypes.FORMAL_PARAMETER || it.type == TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER }
                .mapNotNull { param ->
                    val nameNode = param.findFirstChild { it.type == JSTokenTypes.IDENTIFIER } ?: return@mapNotNull null
                    val eqNode = param.findFirstChild { it.type == JSTokenTypes.EQ }
                    // This uses the same index scheme as Kotlin: when there is no '=', no child
                    // lies past eqIndex, so the default is null.
                    val eqIndex = if (eqNode != null) param.children().indexOf(eqNode) else param.children().toList().size

                    val defaultValueNode = param.children().firstOrNull {
                        it.type != JSTokenTypes.WHITE_SPACE && param.children().indexOf(it) > eqIndex
                    }

                    // A rest parameter is recognised by a direct '...' child.
                    ParameterInfo(
                        nameNode.getTextAsStr(),
                        null,
                        defaultValueNode?.getTextAsStr(),
                        param.children().any { it.type == JSTokenTypes.DOT_DOT_DOT }
                    )
                }
                .toList()
        }
    }
}
