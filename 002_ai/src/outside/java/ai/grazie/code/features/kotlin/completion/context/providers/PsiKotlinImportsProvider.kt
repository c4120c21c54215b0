/*
 * Reads a file's Kotlin import directives and emits each one as an ImportedQualifiedName.
 * collectImports parses the document text as Kotlin, and extractImports walks each import list.
 * extractImport turns one directive into source segments, a symbol, an optional alias and its
 * text, using splitByComponents for the dotted path. Malformed directives are skipped rather than
 * failing the whole file.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.files.model.LanguageProvider
import ai.grazie.code.insight.model.ImportedQualifiedName
import ai.grazie.code.insight.model.ImportsProvider
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.grazie.code.insight.psi.getTextAsStr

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

class PsiKotlinImportsProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val languageProvider: LanguageProvider<Path>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>
) : ImportsProvider<Path> {
  private val language = Language.kotlin
  private val matchedTypes = syntaxElementTypeSetOf(KtNodeTypes.IMPORT_DIRECTIVE)
  /**
   * Trailing semicolons, whitespace and comments are trimmed so they neither count toward the
   * reference nor end up in the stored text.
   */
  private val ignoredTypes = syntaxElementTypeSetOf(KtTokens.SEMICOLON)
    .plus(KtTokens.WHITESPACES)
    .plus(KtTokens.COMMENTS)

  override suspend fun collectImports(file: Path): Flow<ImportedQualifiedName> {
    // Text the document provider cannot supply yields an empty flow, not an error.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptyFlow()
    val syntaxNode = syntaxNodeProvider.parse(documentText, language)

    // Every import list in the tree is visited, and the results are emitted in document order.
    val imports = syntaxNode.descendants()
      .filter { it.type == KtNodeTypes.IMPORT_LIST }
      .map { extractImports(it) }
      .flatten()

    return imports.asFlow()
  }

  /**
   * True only when the language provider reports Kotlin for the path.
   */
  override suspend fun isApplicable(path: Path): Boolean {
    return languageProvider.language(path) == language
  }

  private fun extractImports(node: SyntaxNode): List<ImportedQualifiedName> {
    if (node.type != KtNodeTypes.IMPORT_LIST) return emptyList()

    return node.children()
      .filter { it.elementTypeIn(matchedTypes) }
      .mapNotNull { extractImport(it) }
      .toList()
  }

  private fun extractImport(node: SyntaxNode): ImportedQualifiedName? {
    if (!node.elementTypeIn(matchedTypes)) return null

    // Keeps the children from the first dot-qualified expression onward. A single-segment import
    // such as import foo has no such expression and is rejected below.
    val reference = node.children()
      .toList()
      .dropWhile { it.type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION }
      .dropLastWhile { it.elementTypeIn(ignoredTypes) }

    if (reference.none { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }) return null

    val isAsteriskImport = reference.any { it.type == KtTokens.DOT } && reference.any { it.type == KtTokens.MUL }

    val qualifiedName = reference.firstOrNull { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION } ?: return null
    val components = splitByComponents(qualifiedName) ?: return null

    // For import a.b.* the source is [a, b] and the symbol is "*". For import a.b.C the source is
    // [a, b] and the symbol is C.
    val (source, symbol) = if (isAsteriskImport) {
      components to "*"
    } else {
      components.dropLast(1) to components.lastOrNull()
    }
    if (source.isEmpty() || symbol == null) return null

    // The stored text runs from the import keyword to the last meaningful token, and falls back to
    // the whole node text when that is blank.
    val content = node.children()
      .toList()
      .dropWhile { it.type != KtTokens.IMPORT_KEYWORD }
      .dropLastWhile { it.elementTypeIn(ignoredTypes) }
      .joinToString("") { it.getTextAsStr() }
      .ifBlank { node.getTextAsStr() }
      .trim()

    val hasAlias = reference.any { it.type == KtNodeTypes.IMPORT_ALIAS }
    if (!hasAlias) return ImportedQualifiedName(source, symbol, content = content)

    // An alias without an identifier drops the whole directive instead of keeping it unaliased.
    val alias = reference.firstOrNull { it.type == KtNodeTypes.IMPORT_ALIAS } ?: return null
    val aliasIdentifier = alias.findFirstChild(KtTokens.IDENTIFIER) ?: return null

    return ImportedQualifiedName(source, symbol, alias = aliasIdentifier.getTextAsStr(), content)
  }

  /**
   * Walks nested dot-qualified expressions from the outermost one, collecting one segment per
   * level. Any level without an identifier makes the result null.
   */
  private fun splitByComponents(node: SyntaxNode): List<String>? {
    if (node.type != KtNodeTypes.DOT_QUALIFIED_EXPRESSION) return null

    // Segments are collected from the outermost expression inwards, i.e. in reverse order
    val importParts = mutableListOf<String>()
    var current: SyntaxNode? = node
    while (current != null) {
      val children = current.children()

      // For a.b.C the outer node yields C and moves to the inner a.b. That node has two
      // references, so b is taken and the walk moves to a. Since a has no reference child, the
      // loop ends with the parts [C, b, a].
      val (next, reference) = if (children.any { it.type == KtNodeTypes.DOT_QUALIFIED_EXPRESSION }) {
        val reference = current.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION) ?: return null
        val next = current.findFirstChild(KtNodeTypes.DOT_QUALIFIED_EXPRESSION)
        next to reference
      } else {
        val count = children.count { it.type == KtNodeTypes.REFERENCE_EXPRESSION }
        val reference = if (count > 1) {
          current.findLastChild(KtNodeTypes.REFERENCE_EXPRESSION)
        } else {
          current
        } ?: return null
        val next = current.findFirstChild(KtNodeTypes.REFERENCE_EXPRESSION)
        next to reference
      }

      val identifier = reference.findFirstChild(KtTokens.IDENTIFIER) ?: return null
      importParts += identifier.getTextAsStr()
      current = next
    }

    // Restores source order, giving [a, b, C].
    importParts.reverse()
    return importParts
  }
}
