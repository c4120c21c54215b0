/*
 * Turns a file's parsed syntax tree into code blocks, either as a flat sequence or as trees.
 * Subclasses decide which nodes are ignored, which are matched, and how a matched node becomes a
 * CodeBlock. The flat path loads the document text, parses it, walks descendants with
 * isIgnoredNode consulted, keeps matched nodes, extracts blocks and keeps only requested types.
 * The tree path starts from the matched, non-ignored direct children of the root. Helper
 * extensions turn runs of child nodes into a CodeElement of joined text plus a start offset.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockProvider
import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import ai.solromex.rag.base.files.DocumentProvider

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class PsiCodeBlockProvider<Path>(
  private val documentProvider: DocumentProvider<Path, *>,
  private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
  private val language: Language,
) : CodeBlockProvider<Path> {
  abstract fun isIgnoredNode(node: SyntaxNode): Boolean

  abstract fun isMatchedNode(node: SyntaxNode): Boolean

  abstract fun extractCodeBlock(node: SyntaxNode): CodeBlock?

  override suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock> {
    // When the document has no text, the result is an empty sequence and nothing is parsed.
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptySequence()
    val node = syntaxNodeProvider.parse(documentText, language)

    // The sequence is lazy, so matching and extraction run only as the caller iterates. A null
    // from extractCodeBlock drops the node, and the type filter runs last.
    return node.descendants { !isIgnoredNode(it) }
      .filter(::isMatchedNode)
      .mapNotNull(::extractCodeBlock)
      .filter { typeOptions.supportedTypes.contains(it.type) }
  }

  suspend fun collectCodeBlockTreeSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlockTree> {
    val documentText = Documents.charsByPath(documentProvider, file) ?: return emptySequence()
    val tree = syntaxNodeProvider.parse(documentText, language)
    // Only direct children of the root are checked, so a matched node nested under an unmatched
    // child is not a top-level entry.
    val topLevelNodes = collectChildCodeBlockNodes(tree)

    return collectCodeBlockTreeSequenceImpl(topLevelNodes, typeOptions)
  }

  /**
   * Processing tree from existed node instead of creation via file.
   */
  fun collectCodeBlockTreeSequence(topLevelNode: SyntaxNode, typeOptions: BlockTypeOptions): Sequence<CodeBlockTree> =
    collectCodeBlockTreeSequenceImpl(sequenceOf(topLevelNode), typeOptions)

  /**
   * A child must be both not ignored and matched. The function is open so subclasses can change
   * this.
   */
  internal open fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> =
    node.children().filter { !isIgnoredNode(it) && isMatchedNode(it) }

  /**
   * A type with no matching child gives null.
   */
  protected fun SyntaxNode.firstChildToCodeElement(type: Any): CodeElement? = findFirstChild(type)
    ?.let { sequenceOf(it).toCodeElement() }

  protected fun SyntaxNode.childrenToCodeElement(filter: (SyntaxNode) -> Boolean): CodeElement? =
    children().filter(filter).toCodeElement()

  /**
   * The offset comes from the first non-blank node, but the text joins every node, leading blanks
   * included. For example, " ", "foo", "()" give " foo()" at the offset of "foo". An empty or
   * all-blank input gives null.
   */
  protected fun Sequence<SyntaxNode>.toCodeElement(): CodeElement? =
    firstOrNull { !it.text.isBlank() }
      ?.let { CodeElement(joinToString("") { it.text }, it.getStartOffsetAsInt()) }

  protected fun Iterable<SyntaxNode>.toCodeElement(): CodeElement? = asSequence().toCodeElement()

  protected fun SyntaxNode.getIdentifier(identifier: Any): CodeElement? = firstChildToCodeElement(identifier)
}
