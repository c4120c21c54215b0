package ai.grazie.code.ml.fuzzy.resolve.dataset.llm

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr

import com.intellij.java.syntax.element.JavaSyntaxElementType

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

/**
 * Only top-level children and their direct import children are searched, so nested or conditional
 * imports are not collected.
 */
private fun collectImports(ast: SyntaxNode, language: Language): List<String> {
    return when {
        language == Language.java -> ast.children()
            .filter { it.type == JavaSyntaxElementType.IMPORT_LIST }
            .flatMap {
                it.children()
                    .filter { it.type == JavaSyntaxElementType.IMPORT_STATEMENT }
            }

        language == Language.kotlin -> ast.children()
            .filter { it.type == KtNodeTypes.IMPORT_LIST }
            .flatMap {
                it.children()
                    .filter { it.type == KtNodeTypes.IMPORT_DIRECTIVE }
            }

        language == Language.python -> ast.children()
            .filter { it.type == PyElementTypes.IMPORT_STATEMENT || it.type == PyElementTypes.FROM_IMPORT_STATEMENT }

        // JavaScript and TypeScript share the same element type for import declarations.
        language == Language.javaScript || language == Language.typeScript -> {
            ast.children()
                .filter { it.type == JSElementTypes.IMPORT_DECLARATION }
        }

        else -> emptySequence()
    }.map { it.getTextAsStr() }.toList()
}
