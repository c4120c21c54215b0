/*
 * Reads Java import declarations from a file's text as ImportedQualifiedName values.
 * collectImports loads the text, parses it as Java and walks every descendant node, keeping
 * single-type, static and module import statements. extractImport turns each kept statement into a
 * qualifier path, an imported symbol and the statement's source text, and splitByComponents
 * supplies the path. isApplicable limits the provider to paths whose language is Java.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import ai.solromex.rag.base.files.DocumentProvider

import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlin.sequences.Sequence
import kotlin.sequences.sequence

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

internal class PsiJavaImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {
    /**
     * The same language value is passed to the parser and compared in isApplicable, so the two
     * stay consistent.
     */
    private val language = Language.Java
    private val matchedTypes = syntaxElementTypeSetOf(
        JavaSyntaxElementType.IMPORT_STATEMENT,
        JavaSyntaxElementType.IMPORT_STATIC_STATEMENT,
        JavaSyntaxElementType.IMPORT_MODULE_STATEMENT
    )

    /**
     * Node kinds that hold the imported name; the first of these among a statement's children is
     * what gets split into components.
     */
    private val matchedImportReferences = syntaxElementTypeSetOf(
        JavaSyntaxElementType.JAVA_CODE_REFERENCE,
        JavaSyntaxElementType.IMPORT_STATIC_REFERENCE,
        JavaSyntaxElementType.MODULE_REFERENCE
    )

    /**
     * Trailing tokens stripped from the children after the reference, so a wildcard check looks
     * only at name tokens.
     */
    private val ignoredTypes = syntaxElementTypeSetOf(
        JavaSyntaxTokenType.SEMICOLON,
        SyntaxTokenTypes.WHITE_SPACE,
        JavaSyntaxTokenType.C_STYLE_COMMENT,
        JavaSyntaxTokenType.END_OF_LINE_COMMENT
    )

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A path with no document text yields no imports, not an error.
        val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        val syntaxNode = syntaxNodeProvider.parse(documentText, language)
        return syntaxNode.descendants()
            .filter { it.elementTypeIn(matchedTypes) }
            .mapNotNull(::extractImport)
            .asFlow()
    }

    override suspend fun isApplicable(path: Path): Boolean {
        return languageProvider.language(path) == language
    }

    private fun extractImport(node: SyntaxNode): ImportedQualifiedName? {
        if (!node.elementTypeIn(matchedTypes)) {
            return null
        }

        // Children from the first reference onward, minus trailing semicolon, whitespace and
        // comments; for `import java.util.*;` this leaves reference, DOT and ASTERISK.
        val reference = node.children()
            .toList()
            .dropWhile { !it.elementTypeIn(matchedImportReferences) }
            .dropLastWhile { it.elementTypeIn(ignoredTypes) }

        val qualifiedName =
            reference.firstOrNull { it.elementTypeIn(matchedImportReferences) } ?: return null
        val components = qualifiedName.splitByComponents() ?: return null

        // DOT and ASTERISK beside the reference mark an on-demand import, so the whole reference
        // becomes the source and "*" the symbol.
        val (source, symbol) = if (reference.any { it.type == JavaSyntaxTokenType.DOT } &&
            reference.any { it.type == JavaSyntaxTokenType.ASTERISK }
        ) {
            Pair(components, "*")
        } else {
            // For `import java.util.List;` this gives source [java, util] and symbol List.
            Pair(components.dropLast(1), components.lastOrNull())
        }

        // A single-segment import such as `import Foo;` has an empty source and is dropped.
        if (source.isEmpty() || symbol == null) {
            return null
        }

        // Rebuilds the statement text from the import keyword through the first semicolon; if that
        // yields nothing visible, the whole node text is used instead.
        val content = node.children()
            .dropWhile { it.type != JavaSyntaxTokenType.IMPORT_KEYWORD }
            .takeWhileInclusive { it.type != JavaSyntaxTokenType.SEMICOLON }
            .joinToString(separator = "") { it.getTextAsStr() }
            .ifBlank { node.getTextAsStr() }.trim()

        return ImportedQualifiedName(source, symbol, null, content)
    }

    private fun SyntaxNode.splitByComponents(): List<String>? {
        if (!elementTypeIn(matchedImportReferences)) {
            return null
        }

        val importParts = mutableListOf<String>()

        // Module references keep their identifiers as direct children, so they are read in order
        // without nesting.
        if (this.type == JavaSyntaxElementType.MODULE_REFERENCE) {
            importParts.addAll(
                this.children().toList()
                    .filter { it.type == JavaSyntaxTokenType.IDENTIFIER }
                    .map { it.getTextAsStr() }
            )
        } else {
            // Qualified code references nest, with the last name outermost: `java.util.List` is
            // ref(ref(ref(java).util).List). Each loop step takes a level's identifier and
            // descends into its qualifier, collecting [List, util, java].
            var currentReference: SyntaxNode? = this
            while (currentReference != null) {
                // A level without an identifier fails the whole split, so the statement is
                // skipped.
                val identifier = currentReference.findFirstChild(JavaSyntaxTokenType.IDENTIFIER) ?: return null
                importParts.add(identifier.getTextAsStr())
                currentReference = currentReference.findFirstChild(JavaSyntaxElementType.JAVA_CODE_REFERENCE)
            }
            // Reversing restores source order, turning [List, util, java] into [java, util, List].
            importParts.reverse()
        }

        return importParts
    }

    // Like takeWhile, but also yields the first element that fails the predicate.
    private fun <T> Sequence<T>.takeWhileInclusive(predicate: (T) -> Boolean): Sequence<T> =
        sequence {
            for (item in this@takeWhileInclusive) {
                yield(item)
                if (!predicate(item)) {
                    break
                }
            }
        }
}
