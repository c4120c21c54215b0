/*
 * Turns Kotlin source into a compact declaration outline by parsing it to a syntax tree and
 * joining the text of the leaf nodes it keeps. collectDeclarations loads and parses a document,
 * then hands the root to the companion function, which the identifier-offset provider also calls
 * for subtrees. DeclarationOptions choose which node kinds the walk may enter.
 */
package ai.grazie.code.features.kotlin.completion.context.providers

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlin.text.Regex

internal class PsiKotlinDeclarationsProvider<Path, Document>(
  private val documentProvider: DocumentProvider<Path, Document>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
) : KotlinDeclarationsProvider<Path> {
  private val language: Language = Language.kotlin

  override suspend fun collectDeclarations(file: Path, options: KotlinDeclarationsProvider.DeclarationOptions): String? {
    // A missing document yields an empty string, so this method never returns null despite its
    // nullable type.
    val text = Documents.charsByPath(documentProvider, file) ?: return ""

    val node = syntaxNodeProvider.parse(text, language)
    return collectDeclarationsInSubtree(node, options)
  }

  companion object {
    /**
     * Collapses runs of whitespace-only lines into one newline, e.g. "a \n\n  \nb" becomes "a\nb";
     * indentation after the last newline stays.
     */
    private val newlineRegex = Regex("(\\s*\\n)+")

    internal fun collectDeclarationsInSubtree(
      node: SyntaxNode,
      options: KotlinDeclarationsProvider.DeclarationOptions,
    ): String = node.descendants { child ->
      if (!options.private
        && child.findFirstChild(KtNodeTypes.MODIFIER_LIST)
          ?.findFirstChild(KtTokens.PRIVATE_MODIFIER) != null
      ) return@descendants false
      when (child.type) {
        // Package headers and brace blocks such as function bodies are always excluded, leaving
        // signatures.
        KtNodeTypes.PACKAGE_DIRECTIVE, KtNodeTypes.BLOCK -> false
        KtNodeTypes.IMPORT_LIST -> options.imports
        KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> options.classesAndObjects
        KtNodeTypes.FUN, KtNodeTypes.SECONDARY_CONSTRUCTOR, KtNodeTypes.CLASS_INITIALIZER -> options.functionAndConstructors
        KtNodeTypes.PROPERTY -> options.properties
        KtTokens.DOC_COMMENT -> options.comments
        else -> true
      }
    }
      .filter { node -> node.type != KtTokens.EOL_COMMENT && node.type != KtTokens.BLOCK_COMMENT || options.comments }
      // only leaf nodes carry the text
      .filter { node -> node.children.none() }
      .map(SyntaxNode::text).joinToString("").replace(newlineRegex, "\n").trim()
  }
}
