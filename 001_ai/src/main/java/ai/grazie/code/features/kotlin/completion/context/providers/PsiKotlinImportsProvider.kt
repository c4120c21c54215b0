/*
 * Turns Kotlin source into a flow of imported names. collectImports reads a document's characters,
 * parses them, and hands each import list to extractImports, which passes every import directive
 * to extractImport. extractImport trims the directive to its reference part and splits the dotted
 * path with splitByComponents. From that it builds an ImportedQualifiedName holding the package,
 * the last name or "*", an optional alias and the directive's text. A directive that does not fit
 * this shape yields null and is skipped, so it never fails the whole file.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.solromex.rag.base.files.DocumentProvider
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlin.sequences.flatten

/**
 * Collects the import directives of Kotlin files.
 */
internal class PsiKotlinImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
    private val language: Language = Language.Kotlin
    private val matchedTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(KtNodeTypes.IMPORT_DIRECTIVE)
    /**
     * Used to strip trailing semicolons, whitespace and comments, so that these never reach the
     * reference part or the recorded declaration text.
     */
    private val ignoredTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(KtTokens.SEMICOLON) +
                KtTokens.WHITESPACES +
                KtTokens.COMMENTS

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A path with no readable document produces an empty flow; nothing is parsed.
        val documentChars = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        val ast = syntaxNodeProvider.parse(documentChars, language)
        return ast.descendants()
            .filter {
                // Import lists found anywhere in the tree are collected, not only the top-level
                // one, and their results are concatenated in tree order.
                it.type == KtNodeTypes.IMPORT_LIST
            }
            .map { extractImports(it) }
            .flatten()
            .asFlow()
    }

    override suspend fun isApplicable(path: Path): Boolean =
        languageProvider.language(path) == language

    private fun extractImports(node: SyntaxNode): List<ImportedQualifiedName> {
        // Guards against being called with any other node, even though collectImports already
        // filters for import lists.
        if (node.type != KtNodeTypes.IMPORT_LIST) { return emptyList() }
        val imports = mutableListOf<ImportedQualifiedName>()

        for (child in node.children().filter { it.elementTypeIn(matchedTypes) }) {
            val import = extractImport(child)
            if (import == null) { continue }
            imports.add(import)
        }

        return imports
    }

    private fun extractImport(node: SyntaxNode): ImportedQualifiedName? {
        if (!node.elementTypeIn(matchedTypes)) { return null }

        // Keeps the children from the first dot-qualified expression onward, so the import keyword
        // and anything before the path are left out.
        val referenceChildren = node.children().toList()
            .dropWhile { it.type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
            .dropLastWhile { it.elementTypeIn(ignoredTypes) }

        // A directive without a dotted path, such as one naming a single identifier, is skipped
        // here.
        if (referenceChildren.none { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }) { return null }

        // A star import has its dot and star as siblings of the dotted path, so both tokens appear
        // among the reference children.
        val isAsteriskImport = referenceChildren.any { it.type == KtTokens.DOT } &&
                referenceChildren.any { it.type == KtTokens.MUL }

        // extract qualified selectors
        val dotQualifiedExpr = referenceChildren.find { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION } ?: return null
        val dotQualifiedComponents = dotQualifiedExpr.splitByComponents()
        if (dotQualifiedComponents == null) { return null }

        val pkg: List<String>
        val className: String?

        if (isAsteriskImport) {
            // For "import a.b.*" the components are [a, b], so the whole path is the package and
            // the name is "*".
            pkg = dotQualifiedComponents
            className = "*"
        } else {
            // For "import a.b.C" the components [a, b, C] give package [a, b] and name "C".
            pkg = dotQualifiedComponents.dropLast(1)
            className = dotQualifiedComponents.lastOrNull()
        }

        // With a single component there is no package, so the import is dropped.
        if (pkg.isEmpty() || className == null) { return null }

        // Falls back to the node's full text when nothing follows an import keyword, then trims
        // the result.
        val declTextStr = node.children().toList()
            .dropWhile { it.type != KtTokens.IMPORT_KEYWORD }
            .dropLastWhile { it.elementTypeIn(ignoredTypes) }
            .joinToString(separator = "") { it.getTextAsStr() }
            .ifBlank { node.getTextAsStr() }
            .trim()

        val result = if (referenceChildren.any { it.type == KtNodeTypes.IMPORT_ALIAS }) {
            // extract alias
            val aliasNode = referenceChildren.find { it.type == KtNodeTypes.IMPORT_ALIAS } ?: return null
            // An alias node without an identifier makes the whole import null rather than an
            // import without an alias.
            val alias = aliasNode.findFirstChild(KtTokens.IDENTIFIER)?.getTextAsStr() ?: return null

            ImportedQualifiedName(
                source = pkg,
                name = className,
                alias = alias,
                content = declTextStr,
            )
        } else {
            ImportedQualifiedName(
                source = pkg,
                name = className,
                content = declTextStr,
            )
        }

        return result
    }

    /**
     * Walks down the left spine of nested dot-qualified expressions and collects one identifier
     * per level, outermost first. Any level lacking an expected reference or identifier makes the
     * whole result null.
     */
    private fun SyntaxNode.splitByComponents(): List<String>? {
        if (this.type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION) {
            return null
        }

        val result = mutableListOf<String>()
        var currentNode: SyntaxNode? = this

        while (currentNode != null) {
            val isDotQualifiedChild = currentNode.children()
                .any { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }

            val referenceNode = if (isDotQualifiedChild) {
                // For a level that still nests a dotted expression, its own reference child is the
                // rightmost component.
                currentNode.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION) ?: return null
            } else {
                // With more than one REFERENCE_EXPRESSION child, take the rightmost one;
                // otherwise the current node itself is the reference
                val referenceCount = currentNode.children().count { it.type == KtNodeTypes.REFERENCE_EXPRESSION }
                if (referenceCount > 1) {
                    currentNode.findLastChild(KtNodeTypes.REFERENCE_EXPRESSION)
                } else {
                    // At the innermost reference the node itself is the component, and the lookup
                    // below finds no further reference, which ends the loop.
                    currentNode
                } ?: return null
            }

            // Example for a.b.c: the outer level yields c, the inner level yields b and moves to
            // a, and a yields a; the list [c, b, a] is reversed below.
            currentNode = if (isDotQualifiedChild) {
                currentNode.findFirstChild(KtNodeTypes.DOT_QUALIFIED_EXPRESSION)
            } else {
                currentNode.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)
            }

            val symbol = referenceNode.findFirstChild(KtTokens.IDENTIFIER)
                ?.getTextAsStr() ?: return null
            result.add(symbol)
        }

        // Reverse the result because we traversed from the outermost to the innermost expression
        return result.reversed()
    }
}
