/*
 * Extracts import declarations from a parsed syntax tree into serializable records of package,
 * star flag and imported items, for Java, Kotlin, Python, JavaScript and TypeScript. The
 * companion's build picks a parser by the Language value. Each parser walks only the root node's
 * direct children and matches import nodes by element type. It emits one single-item record per
 * import statement, element or specifier, and skips any statement whose expected sub-nodes are
 * missing. Every parser passes its flat list through groupImports, which folds records that share
 * a package and a star flag into one. No state is kept between calls.
 */
package ai.grazie.code.ml.fuzzy.resolve.utils

import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.getTextAsStr
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.python.syntax.element.PyElementTypes
import fleet.com.jetbrains.python.syntax.element.PyTokenTypes
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import kotlinx.serialization.Serializable

/**
 * One imported source. packageString is the text taken as the package or module, importAll marks a
 * star import, and items holds the imported names with their optional aliases. After grouping
 * there is one record per distinct pair of packageString and importAll.
 */
@Serializable
data class ImportInfo(
    val packageString: String,
    val importAll: Boolean,
    val items: List<ImportItem>,
) {
    companion object {
        /**
         * Returns the grouped imports for the language. A language with no branch here, or a tree
         * with no matching import nodes at its top level, gives an empty list.
         */
        fun build(ast: SyntaxNode, language: Language): List<ImportInfo> {
            return when (language) {
                Language.Java -> parseJavaImports(ast)
                Language.Kotlin -> parseKotlinImports(ast)
                Language.python -> parsePythonImports(ast)
                Language.javaScript, Language.typeScript -> parseJSImports(ast)
                else -> emptyList()
            }
        }

        /**
         * Reads only IMPORT_STATEMENT children of top-level IMPORT_LIST nodes, so other node kinds
         * under that list produce nothing. The reference node is matched by the string form of its
         * type rather than by a type constant.
         */
        private fun parseJavaImports(ast: SyntaxNode): List<ImportInfo> {
            val import = ast.children()
                .filter { it.type == JavaSyntaxElementType.IMPORT_LIST }
                .flatMap { importList ->
                    importList.children().filter { it.type == JavaSyntaxElementType.IMPORT_STATEMENT }
                }
                .flatMap { importStatement ->
                    val importNode = importStatement.findFirstChild { it.type.toString() == "JAVA_CODE_REFERENCE" }
                        ?: return@flatMap emptyList()
                    // For import java.util.List, the outer reference is java.util.List and this
                    // nested qualifier reference supplies the package text java.util. A
                    // single-segment name has no nested reference, so its statement is dropped.
                    val packageStrNode = importNode.findFirstChild { it.type.toString() == "JAVA_CODE_REFERENCE" }
                        ?: return@flatMap emptyList()
                    val packageString = packageStrNode.getTextAsStr()
                    // The identifier sitting directly under the outer reference is the last
                    // segment of the dotted name, List in the example above.
                    val identifierNode = importNode.findFirstChild { it.type == JavaSyntaxTokenType.IDENTIFIER }
                        ?: return@flatMap emptyList()
                    val identifier = identifierNode.getTextAsStr()
                    // The star flag comes from an asterisk among the statement's children. The item
                    // name is still whatever identifier the reference holds directly.
                    val importAll = importStatement.findFirstChild { it.type == JavaSyntaxTokenType.ASTERISK } != null
                    return@flatMap listOf(
                        ImportInfo(
                            packageString = packageString,
                            importAll = importAll,
                            items = listOf(
                                ImportItem(
                                    name = identifier,
                                    alias = null,
                                )
                            )
                        )
                    )
                }
                .toList()
            // Grouping turns import java.util.List, import java.util.Map and a repeated import
            // java.util.List into one record with package java.util and items List and Map.
            return groupImports(import)
        }

        /**
         * Reads IMPORT_DIRECTIVE children of top-level IMPORT_LIST nodes. Each directive must hold
         * a dot-qualified name with a further dot-qualified qualifier inside it, otherwise it
         * yields nothing.
         */
        private fun parseKotlinImports(ast: SyntaxNode): List<ImportInfo> {
            val import = ast.children()
                .filter { it.type == KtNodeTypes.IMPORT_LIST }
                .flatMap { importList ->
                    importList.children().filter { it.type == KtNodeTypes.IMPORT_DIRECTIVE }
                }
                .flatMap { importDirective ->
                    val importNode = importDirective.findFirstChild { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
                        ?: return@flatMap emptyList()
                    // For import a.b.C as D, the outer expression is a.b.C, this nested one gives
                    // the package a.b, the reference child gives the item C and the alias node
                    // gives D. For import a.B there is no nested qualified expression, so the
                    // directive is skipped.
                    val packageStrNode =
                        importNode.findFirstChild { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
                            ?: return@flatMap emptyList()
                    val packageString = packageStrNode.getTextAsStr()
                    val identifierNode = importNode.findFirstChild { it.type == KtNodeTypes.REFERENCE_EXPRESSION }
                        ?: return@flatMap emptyList()
                    val identifier = identifierNode.getTextAsStr()
                    // The star and the alias are children of the directive, not of the qualified name
                    val importAll =
                        importDirective.findFirstChild {
                            it.type == KtTokens.MUL
                        } != null
                    // The identifier inside IMPORT_ALIAS is the alias. Without an alias node the
                    // item keeps a null alias.
                    val aliasNode = importDirective.findFirstChild {
                        it.type == KtNodeTypes.IMPORT_ALIAS
                    }?.let { aliasNodeChild ->
                        aliasNodeChild.findFirstChild { it.type == KtTokens.IDENTIFIER }
                    }
                    val alias = aliasNode?.let{ it.getTextAsStr() }
                    return@flatMap listOf(
                        ImportInfo(
                            packageString = packageString,
                            importAll = importAll,
                            items = listOf(
                                ImportItem(
                                    name = identifier,
                                    alias = alias,
                                )
                            )
                        )
                    )
                }
                .toList()
            return groupImports(import)
        }

        /**
         * Handles both plain import statements and from-import statements at the top level of the
         * tree. Each import element inside them becomes its own record, so import a, b gives two
         * records before grouping.
         */
        private fun parsePythonImports(ast: SyntaxNode): List<ImportInfo> {
            val import = ast.children()
                .filter {
                    it.type == PyElementTypes.IMPORT_STATEMENT ||
                            it.type == PyElementTypes.FROM_IMPORT_STATEMENT
                }
                .flatMap { importNode ->
                    importNode.children().filter {
                        it.type == PyElementTypes.IMPORT_ELEMENT ||
                                it.type == PyElementTypes.STAR_IMPORT_ELEMENT
                    }
                        .flatMap { importElem ->
                            if (importNode.type == PyElementTypes.IMPORT_STATEMENT) {
                                // A plain import needs a reference expression in the element,
                                // otherwise the element is skipped.
                                val refExpr = importElem.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION }
                                    ?: return@flatMap emptyList()
                                // When the reference has a qualifier, the package is the
                                // qualifier's own identifier: for import os.path the package is os
                                // and the item is path. For import a.b.c the qualifier a.b
                                // contributes only its identifier b. Without a qualifier, as in
                                // import os, the reference's identifier serves as both package and
                                // item.
                                val packageNode =
                                    refExpr.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION }?.let { qualifier ->
                                        qualifier.findFirstChild {
                                            it.type == PyTokenTypes.IDENTIFIER
                                        }
                                    } ?: refExpr.findFirstChild {
                                        it.type == PyTokenTypes.IDENTIFIER
                                    }
                                val packageString = packageNode?.let { it.getTextAsStr() } ?: return@flatMap emptyList()
                                val itemNode = refExpr.findFirstChild { it.type == PyTokenTypes.IDENTIFIER }
                                // A missing identifier yields an empty item name rather than
                                // dropping the record.
                                val itemName = itemNode?.let { it.getTextAsStr() } ?: ""

                                // The alias is taken only when both the as keyword and a target
                                // expression are present in the element. Plain imports are never
                                // marked as star imports.
                                val asNode = importElem.findFirstChild { it.type == PyTokenTypes.AS_KEYWORD }
                                val aliasNode = importElem.findFirstChild { it.type == PyElementTypes.TARGET_EXPRESSION }
                                val alias = if (asNode != null && aliasNode != null) aliasNode.getTextAsStr() else null

                                return@flatMap listOf(
                                    ImportInfo(
                                        packageString = packageString,
                                        importAll = false,
                                        items = listOf(
                                            ImportItem(
                                                name = itemName,
                                                alias = alias,
                                            )
                                        )
                                    )
                                )
                            } else {
                                // In a from-import the package is the full text of the module
                                // reference after from. A statement with no module reference there
                                // produces no records.
                                val packageNode = importNode.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION }
                                    ?: return@flatMap emptyList()
                                val packageString = packageNode.getTextAsStr()
                                // A star element holds no reference expression, so from m import *
                                // gives package m, an empty item name and importAll true.
                                val itemNode = importElem.findFirstChild { it.type == PyElementTypes.REFERENCE_EXPRESSION }
                                val itemName = itemNode?.let { it.getTextAsStr() } ?: ""
                                val importAll = importElem.type == PyElementTypes.STAR_IMPORT_ELEMENT
                                // Here the target expression alone is taken as the alias, without
                                // checking for the as keyword.
                                val aliasNode = importElem.findFirstChild { it.type == PyElementTypes.TARGET_EXPRESSION }
                                val alias = aliasNode?.let { it.getTextAsStr() }

                                return@flatMap listOf(
                                    ImportInfo(
                                        packageString = packageString,
                                        importAll = importAll,
                                        items = listOf(
                                            ImportItem(
                                                name = itemName,
                                                alias = alias,
                                            )
                                        )
                                    )
                                )
                            }
                        }
                }
                .toList()
            return groupImports(import)
        }

        /**
         * Reads top-level IMPORT_DECLARATION nodes. The package is the string literal of the from
         * clause, and JavaScript records are never marked as star imports.
         */
        private fun parseJSImports(ast: SyntaxNode): List<ImportInfo> {
            val import = ast.children()
                .filter { it.type == JSElementTypes.IMPORT_DECLARATION }
                .flatMap { importNode ->

                    val fromClauseNode = importNode.findFirstChild { it.type == JSElementTypes.FROM_CLAUSE }
                    val fromClauseId = fromClauseNode?.let { id ->
                        id.findFirstChild { it.type == JSTokenTypes.STRING_LITERAL }
                    }
                    // Without a from clause, as in a bare import of a module for its side effects,
                    // the declaration's own string literal becomes the package with a single
                    // empty-named item. A declaration without any string literal is skipped.
                    if (fromClauseId == null) {
                        val packageNode = importNode.findFirstChild { it.type == JSTokenTypes.STRING_LITERAL }
                            ?: return@flatMap emptyList()
                        val packageString = packageNode.getTextAsStr()

                        return@flatMap listOf(
                            ImportInfo(
                                packageString = packageString,
                                importAll = false,
                                items = listOf(
                                    ImportItem(
                                        name = "",
                                        alias = null,
                                    )
                                )
                            )
                        )
                    }

                    // Only default bindings and named-import groups among the declaration's
                    // children yield items. Every other child kind yields nothing.
                    importNode.children()
                        .flatMap { importItemNode ->
                            when (importItemNode.type) {
                                // A default binding yields its identifier as the item with no
                                // alias. A missing identifier gives an empty name.
                                JSElementTypes.IMPORTED_BINDING -> {
                                    val itemNode = importItemNode.findFirstChild { it.type == JSTokenTypes.IDENTIFIER }
                                    val itemName = itemNode?.let { it.getTextAsStr() } ?: ""
                                    listOf(
                                        ImportInfo(
                                            packageString = fromClauseId.getTextAsStr(),
                                            importAll = false,
                                            items = listOf(
                                                ImportItem(
                                                    name = itemName,
                                                    alias = null,
                                                )
                                            )
                                        )
                                    )
                                }

                                // Each specifier in braces becomes one record. For import { a as b
                                // } from "m", the item is a and the alias is b.
                                JSElementTypes.NAMED_IMPORTS -> {
                                    importItemNode.children()
                                        .filter { it.type == JSElementTypes.IMPORT_SPECIFIER }
                                        .map { importSpecifier ->
                                            val itemNode = importSpecifier.findFirstChild { it.type == JSTokenTypes.IDENTIFIER }
                                            val itemName = itemNode?.let { it.getTextAsStr() } ?: ""
                                            val importSpecifierAlias =
                                                importSpecifier.findFirstChild { it.type == JSElementTypes.IMPORT_SPECIFIER_ALIAS }
                                                    ?.let { alias ->
                                                        alias.findFirstChild { it.type == JSTokenTypes.IDENTIFIER }
                                                    }
                                            val alias = importSpecifierAlias?.let { it.getTextAsStr() }
                                            ImportInfo(
                                                packageString = fromClauseId.getTextAsStr(),
                                                importAll = false,
                                                items = listOf(
                                                    ImportItem(
                                                        name = itemName,
                                                        alias = alias,
                                                    )
                                                )
                                            )
                                        }
                                        .toList()

                                }

                                else -> emptyList()
                            }
                        }
                        .toList()
                }
                .toList()
            return groupImports(import)
        }

        // Merges imports of the same package and kind, dropping repeated items
        private fun groupImports(imports: List<ImportInfo>): List<ImportInfo> {
            // groupBy keeps keys in first-seen order, so the result follows the order in which
            // each package and flag pair first appears. Items keep their order, and distinctBy
            // keeps the first of any repeated name and alias pair, while the same name under
            // different aliases stays as separate items. A star and a non-star import of the same
            // package text stay in separate records.
            return imports
                .groupBy { it.packageString to it.importAll }
                .map { (key, group) ->
                    ImportInfo(
                        packageString = key.first,
                        importAll = key.second,
                        items = group.flatMap { it.items }.distinctBy { it.name to it.alias }
                    )
                }
        }
    }
}
