/*
 * Turns the import declarations of a Java file into ImportedQualifiedName values. collectImports
 * reads the file's characters, parses them and walks every descendant node. Each single-type,
 * static or module import node goes to extractImport, which finds the reference child, splits it
 * into name parts with splitByComponents and rebuilds the declaration text. Imports that cannot be
 * split, or that have no qualifier, are dropped. isApplicable limits the provider to files whose
 * language is Java.
 */
package ai.grazie.code.features.java.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.emptyFlow

/**
 * Collects the import declarations of a Java file by parsing it into a syntax tree.
 */
class PsiJavaImportsProvider<Path>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val languageProvider: LanguageProvider<Path>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : ImportsProvider<Path> {

    override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
        // A path with no available document yields an empty flow instead of an error.
        val document = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
        val root = syntaxNodeProvider.parse(document, language)

        return root.descendants()
            .filter { it.elementTypeIn(matchedTypes) }
            .mapNotNull { extractImport(it) }
            .asFlow()
    }

    private fun extractImport(importDeclarationToken: SyntaxNode): ImportedQualifiedName? {
        // Guards direct callers, since collectImports has already filtered nodes by the same set.
        if (!importDeclarationToken.elementTypeIn(matchedTypes)) {
            return null
        }

        // Children before the first reference node, such as the import and static keywords, are
        // skipped. Trailing semicolons, whitespace and comments are trimmed, so the DOT and
        // ASTERISK check below sees only the reference and what follows it.
        val resolveInfo = importDeclarationToken.children()
            .toList()
            .dropWhile { !it.elementTypeIn(matchedImportReferences) }
            // Remove comments, end ;, etc.
            .dropLastWhile { it.elementTypeIn(ignoredTypes) }
            .let { tokens ->
                tokens
                    .firstOrNull { it.elementTypeIn(matchedImportReferences) }
                    ?.let {
                        val qNameComponents = splitByComponents(it) ?: return null

                        // A wildcard keeps every part as the qualifier: for import java.util.*;
                        // the reference is java.util, giving ([java, util], "*"). Otherwise the
                        // last part becomes the symbol: java.util.List gives ([java, util],
                        // "List").
                        if (tokens.any { token -> token.type == JavaSyntaxTokenType.DOT } &&
                            tokens.any { token -> token.type == JavaSyntaxTokenType.ASTERISK }
                        ) {
                            qNameComponents to "*"
                        } else
                            qNameComponents.dropLast(1) to qNameComponents.lastOrNull()
                    }
            }
            ?: return null

        val (qualifier, symbol) = resolveInfo
        // A one-part import such as import Foo; leaves an empty qualifier and is dropped.
        val source = qualifier.takeIf { it.isNotEmpty() } ?: return null

        // The raw text runs from the import keyword through the first semicolon, inclusive, and
        // keeps any comments in between. If that text is blank, the whole node's text is used
        // instead.
        val importRaw = importDeclarationToken.children()
            .dropWhile { it.type != JavaSyntaxTokenType.IMPORT_KEYWORD }
            .takeWhileInclusive { it.type != JavaSyntaxTokenType.SEMICOLON }
            .joinToString("") { it.getTextAsStr() }
            .ifBlank { importDeclarationToken.getTextAsStr() }
            .trim()

        return ImportedQualifiedName(source, symbol ?: return null, null, importRaw)
    }

    private fun splitByComponents(importRef: SyntaxNode): List<String>? {
        if (!importRef.elementTypeIn(matchedImportReferences)) {
            return null
        }

        val importParts = mutableListOf<String>()
        // Module references are read as a flat list of identifier children, so java.base gives
        // [java, base].
        if (importRef.type == JavaSyntaxElementType.MODULE_REFERENCE) {
            val identifiers = importRef.children()
                .toList()
                .filter { it.type == JavaSyntaxTokenType.IDENTIFIER }
                .map { it.getTextAsStr() }
            importParts.addAll(identifiers)
        } else {
            var currentRef: SyntaxNode? = importRef
            // Nested references are walked from outer to inner. The node for java.util.List holds
            // List and a child reference java.util, so parts collect as List, util, java and are
            // reversed afterwards. Any level without an identifier makes the whole import
            // unsplittable.
            while (currentRef != null) {
                val identifier = currentRef.findFirstChild(JavaSyntaxTokenType.IDENTIFIER)
                    ?: return null
                importParts.add(identifier.getTextAsStr())

                currentRef = currentRef.findFirstChild(JavaSyntaxElementType.JAVA_CODE_REFERENCE)
            }

            importParts.reverse()
        }
        return importParts
    }

    /**
     * Works like takeWhile but also yields the first element that fails the predicate, which is
     * how the closing semicolon is included.
     */
    private fun <T> Sequence<T>.takeWhileInclusive(
        predicate: (T) -> Boolean,
    ): Sequence<T> = sequence {
        for (item in this@takeWhileInclusive) {
            yield(item)
            if (!predicate(item)) break
        }
    }

    override suspend fun isApplicable(path: Path): Boolean = languageProvider.language(path) == language

    private val language = Language.java

    /**
     * Import node kinds accepted by both collectImports and extractImport.
     */
    private val matchedTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        JavaSyntaxElementType.IMPORT_STATEMENT,
        JavaSyntaxElementType.IMPORT_STATIC_STATEMENT,
        JavaSyntaxElementType.IMPORT_MODULE_STATEMENT,
    )

    private val matchedImportReferences: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        JavaSyntaxElementType.JAVA_CODE_REFERENCE,
        JavaSyntaxElementType.IMPORT_STATIC_REFERENCE,
        JavaSyntaxElementType.MODULE_REFERENCE
    )

    /**
     * Tokens trimmed from the end of an import before the wildcard check.
     */
    private val ignoredTypes: SyntaxElementTypeSet = syntaxElementTypeSetOf(
        JavaSyntaxTokenType.SEMICOLON,
        SyntaxTokenTypes.WHITE_SPACE,
        JavaSyntaxTokenType.C_STYLE_COMMENT,
        JavaSyntaxTokenType.END_OF_LINE_COMMENT
    )
}
