/*
 * Finds the syntax nodes in a file that subclasses mark as code blocks and converts them, either
 * as a flat lazy sequence or as trees. Each path reads the file's characters through the document
 * provider and parses them with the syntax node provider for the configured language. Missing
 * content yields an empty sequence. Subclasses decide which nodes are skipped, which are matched
 * and how a matched node becomes a CodeBlock. Protected helpers turn child nodes into CodeElements
 * for those subclasses.
 */
package ai.grazie.code.insight.psi.codeblock

import ai.grazie.code.files.model.DocumentProvider
import ai.grazie.code.files.model.Documents
import ai.grazie.code.files.model.Language
import ai.grazie.code.insight.model.BlockTypeOptions
import ai.grazie.code.insight.model.CodeBlock
import ai.grazie.code.insight.model.CodeBlockProvider
import ai.grazie.code.insight.model.CodeBlockTree
import ai.grazie.code.insight.model.CodeElement
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import ai.grazie.code.insight.psi.fleet.SyntaxNodeProvider
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild

abstract class PsiCodeBlockProvider<Path : Any>(
    private val documentProvider: DocumentProvider<Path, *>,
    private val syntaxNodeProvider: SyntaxNodeProvider<Path>,
    private val language: Language
) : CodeBlockProvider<Path> {
    abstract fun isIgnoredNode(node: SyntaxNode): Boolean
    abstract fun isMatchedNode(node: SyntaxNode): Boolean

    /**
     * Returns an empty sequence when the file has no content. Nodes whose extraction returns null
     * are dropped, as are blocks whose type is not in supportedTypes, so filtering happens only
     * after extraction.
     */
    override suspend fun collectCodeBlockSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlock> =
        Documents.charsByPath(documentProvider, file)
            ?.let { content -> syntaxNodeProvider.parse(content, language) }
            ?.descendants { !isIgnoredNode(it) }
            ?.filter { isMatchedNode(it) }
            ?.mapNotNull { extractCodeBlock(it) }
            ?.filter { typeOptions.supportedTypes.contains(it.blockType) } ?: emptySequence()

    abstract fun extractCodeBlock(node: SyntaxNode): CodeBlock?

    suspend fun collectCodeBlockTreeSequence(file: Path, typeOptions: BlockTypeOptions): Sequence<CodeBlockTree> {
        // The elvis return also covers a null parse result.
        val root = Documents.charsByPath(documentProvider, file)
            ?.let { content -> syntaxNodeProvider.parse(content, language) } ?: return emptySequence()
        // Only direct children of the root that are both not ignored and matched become top-level
        // nodes.
        val children = collectChildCodeBlockNodes(root)
        return collectCodeBlockTreeSequenceImpl(children, typeOptions)
    }

    /**
     * The given node is used as the only top-level node without passing the ignore or match
     * checks.
     */
    fun collectCodeBlockTreeSequence(topLevelNode: SyntaxNode, typeOptions: BlockTypeOptions): Sequence<CodeBlockTree> =
        collectCodeBlockTreeSequenceImpl(sequenceOf(topLevelNode), typeOptions)

    private fun collectCodeBlockTreeSequenceImpl(
        topLevelNodes: Sequence<SyntaxNode>,
        typeOptions: BlockTypeOptions
    ): Sequence<CodeBlockTree> =
        sequence(PsiCodeBlockProviderCollectCodeBlockTreeSequenceImplClosure(topLevelNodes, this, typeOptions))

    /**
     * Open, so subclasses can change which children count as block nodes.
     */
    internal open fun collectChildCodeBlockNodes(node: SyntaxNode): Sequence<SyntaxNode> =
        node.children().filter { !isIgnoredNode(it) && isMatchedNode(it) }

    protected fun SyntaxNode.firstChildToCodeElement(type: Any): CodeElement? {
        // Null when no child of that type exists.
        val child = this.findFirstChild(type) ?: return null
        return sequenceOf(child).toCodeElement()
    }

    protected fun SyntaxNode.childrenToCodeElement(filter: (SyntaxNode) -> Boolean) =
        children().filter(filter).toCodeElement()

    /**
     * The text joins every node, blank ones included, but the offset comes from the first
     * non-blank node. For example, nodes " ", "foo" and "(" give text " foo(" at the offset of
     * "foo". If every node is blank, the result is null.
     */
    protected fun Sequence<SyntaxNode>.toCodeElement(): CodeElement? =
        firstOrNull { !it.text.isBlank() }?.let { CodeElement(joinToString("") { it.text }, it.getStartOffsetAsInt()) }

    protected fun Iterable<SyntaxNode>.toCodeElement(): CodeElement? = asSequence().toCodeElement()

    protected fun SyntaxNode.getIdentifier(identifier: Any): CodeElement? = firstChildToCodeElement(identifier)
}
