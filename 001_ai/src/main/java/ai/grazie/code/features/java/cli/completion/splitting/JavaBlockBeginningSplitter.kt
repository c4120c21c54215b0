/*
 * Finds cut points at the beginnings of Java braced bodies. processNode is called for each syntax
 * node and picks a handler by node type. Each handler finds class bodies or CODE_BLOCK nodes and
 * turns offset pairs into CutPoint values through offsetsToCutPoint with the BlockBeginning
 * strategy. A cut starts at the first meaningful element after an opening brace and ends where the
 * block's content stops before its closing brace. For chained constructs such as if/else chains,
 * try/catch/finally and switch rules, one cut is made per branch and each runs to the end of the
 * last branch. The top-level helpers collect those branch blocks and walk if/else structure.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.java.syntax.element.SyntaxElementTypes
import com.intellij.platform.syntax.element.SyntaxTokenTypes
import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import kotlin.random.Random
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.insight.psi.elementTypeIn
import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf

/**
 * Cuts beginnings of blocks from each occurrence.
 */
internal class JavaBlockBeginningSplitter(
    text: String,
    random: Random,
    fastForwardNewlines: Boolean,
) : JavaSubSplitter(
    text,
    random,
    fastForwardNewlines,
    SplittingEndStrategy.Block,
    -1
) {
    /**
     * Set from the first node passed to processNode and never replaced, so one instance reuses
     * this root for every later node. All cut creation goes through processNode, so the root is
     * set before createCutPoint reads it.
     */
    private lateinit var root: SyntaxNode

    /**
     * Returns zero, one or several cuts depending on node type, and none for other types. Handlers
     * that return a single nullable cut are wrapped in listOfNotNull, so a missing or empty body
     * gives an empty list.
     */
    override fun processNode(node: SyntaxNode): List<CutPoint> {
        if (!::root.isInitialized) {
            root = node.findRoot()
        }

        return when (node.type) {
            JavaSyntaxElementType.CLASS, JavaSyntaxElementType.ANONYMOUS_CLASS ->
                listOfNotNull(createCutsForBraceOwner(node, text))

            JavaSyntaxElementType.METHOD ->
                listOfNotNull(createCutsForMethod(node, text))

            JavaSyntaxElementType.IF_STATEMENT ->
                createCutsForIf(node, text)

            JavaSyntaxElementType.FOR_STATEMENT,
            JavaSyntaxElementType.FOREACH_STATEMENT,
            JavaSyntaxElementType.FOREACH_PATTERN_STATEMENT,
            JavaSyntaxElementType.WHILE_STATEMENT ->
                listOfNotNull(createCutsForLoop(node, text))

            JavaSyntaxElementType.DO_WHILE_STATEMENT ->
                listOfNotNull(createCutsForDoWhile(node, text))

            JavaSyntaxElementType.LAMBDA_EXPRESSION ->
                createCutsForLambda(node, text)

            JavaSyntaxElementType.SYNCHRONIZED_STATEMENT ->
                listOfNotNull(createCutsForSync(node, text))

            JavaSyntaxElementType.TRY_STATEMENT ->
                createCutsForTry(node, text)

            JavaSyntaxElementType.SWITCH_STATEMENT, JavaSyntaxElementType.SWITCH_EXPRESSION ->
                createCutsForSwitch(node, text)

            else -> emptyList()
        }
    }

    private fun createCutsForSwitch(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == JavaSyntaxElementType.SWITCH_EXPRESSION || node.type == JavaSyntaxElementType.SWITCH_STATEMENT)

        val result = mutableListOf<CutPoint>()

        // main block
        val mainBlock = node.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return result
        // This cut covers the content of the whole switch body.
        val cut = createCutsForBraceOwner(mainBlock, text)
        if (cut != null) {
            result.add(cut)
        }

        val cases = getBlocksForSwitch(node)
        // Rules whose body is not a braced block, such as case 1 -> foo();, appear as null. In
        // that case only the whole-body cut is kept, so per-rule cuts are all or nothing.
        if (cases.contains(element = null)) return result
        if (cases.isEmpty()) return result
        // The last entry is always the switch's own body, which getBlocksForSwitch appends.
        val last = cases.last() ?: return result

        // Each rule block is cut from its own first statement to the end of the switch body
        // content, so all these cuts share one end and start progressively later.
        result += cases
            .filterNotNull()
            .mapNotNull { createCutsForBraceOwner(it, last, text) }

        return result
    }

    private fun createCutsForTry(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == JavaSyntaxElementType.TRY_STATEMENT)

        val blocks = getBlocksForTry(node)
        if (blocks.isEmpty()) return emptyList()
        val last = blocks.last()
        // For try { a(); } catch (E e) { b(); } finally { c(); } this gives three cuts, starting
        // at a(), b() and c(), all ending after c(). An empty block yields no cut because it has
        // no start.
        return blocks.mapNotNull { createCutsForBraceOwner(it, last, text) }
    }

    private fun createCutsForSync(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == JavaSyntaxElementType.SYNCHRONIZED_STATEMENT)

        val block = node.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(block, text)
    }

    private fun createCutsForLambda(node: SyntaxNode, inputText: String): List<CutPoint> {
        require(node.type == JavaSyntaxElementType.LAMBDA_EXPRESSION)

        // Only block-bodied lambdas qualify because the last child must be the CODE_BLOCK, so x ->
        // x + 1 gives nothing.
        val last = node.children().lastOrNull() ?: return emptyList()
        if (last.type != JavaSyntaxElementType.CODE_BLOCK) return emptyList()
        val insideBody = createCutsForBraceOwner(last, inputText) ?: return emptyList()

        val result = arrayListOf(insideBody)
        // The second cut starts at the lambda itself, at its parameter list, and ends at the same
        // content end as the first. It therefore also includes the arrow and the opening brace.
        val blockEndExclusive = findBlockEndExclusive(last)
        if (blockEndExclusive != null) {
            val point = createCutPoint(node.getStartOffsetAsInt(), blockEndExclusive, text)
            if (point != null) {
                result.add(point)
            }
            return result
        }

        return result
    }

    private fun createCutsForDoWhile(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == JavaSyntaxElementType.DO_WHILE_STATEMENT)

        // The body is the first statement child, and only a braced body (a block statement holding
        // a code block) is cut.
        val body = node.findFirst(SyntaxElementTypes.JAVA_STATEMENT_BIT_SET) ?: return null
        val block = body.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return null
        val start = findBlockStart(block) ?: return null
        val endBlock = findBlockEndExclusive(block) ?: return null
        // Gives no cut when the block's content end does not lie past its start.
        if (endBlock <= start) return null
        // Unlike the other handlers, the cut ends at the end of the whole statement, so the
        // trailing while (cond); is included.
        return createCutPoint(start, node.getEndOffsetAsInt(), text)
    }

    private fun createCutsForLoop(node: SyntaxNode, text: String): CutPoint? {
        require(
            node.type == JavaSyntaxElementType.FOR_STATEMENT || node.type == JavaSyntaxElementType.FOREACH_STATEMENT || node.type == JavaSyntaxElementType.FOREACH_PATTERN_STATEMENT ||
                    node.type == JavaSyntaxElementType.WHILE_STATEMENT
        )

        // Only braced loop bodies are cut. A loop such as for (...) x++; has no BLOCK_STATEMENT
        // child and gives null.
        val blockStatement = node.findFirst(JavaSyntaxElementType.BLOCK_STATEMENT) ?: return null
        val codeBlock = blockStatement.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(codeBlock, text)
    }

    private fun createCutsForIf(node: SyntaxNode, text: String): List<CutPoint> {
        require(node.type == JavaSyntaxElementType.IF_STATEMENT)

        // An if that is the else branch of another if is already covered by the chain walk from
        // the outermost if, so it is skipped here to avoid duplicate cuts.
        if (isInsideElse(node)) return emptyList()

        val list = mutableListOf<SyntaxNode?>()

        var current: SyntaxNode = node
        list += current.findThen()

        // Walks the else-if chain: each nested if contributes its then branch, and a final plain
        // else contributes itself.
        var elseBranch: SyntaxNode?
        while (true) {
            elseBranch = current.findElse()
            if (elseBranch == null) break
            if (elseBranch.type == JavaSyntaxElementType.IF_STATEMENT) {
                current = elseBranch
                list += current.findThen()
            } else {
                list += elseBranch
                break
            }
        }

        // Branches that are not block statements map to null.
        val codeBlocks = list.map {
            if (it?.type == JavaSyntaxElementType.BLOCK_STATEMENT) it.findFirst(JavaSyntaxElementType.CODE_BLOCK)
            else null
        }

        // Any unbraced branch, such as else return;, drops the whole chain. For if (a) {x();} else
        // if (b) {y();} else {z();} the three cuts start at x(), y() and z() and all end after
        // z().
        if (codeBlocks.isEmpty() || codeBlocks.contains(element = null)) return emptyList()
        val last = codeBlocks.last() ?: return emptyList()

        return codeBlocks.mapNotNull { if (it != null) createCutsForBraceOwner(it, last, text) else null }
    }

    private fun createCutsForMethod(node: SyntaxNode, text: String): CutPoint? {
        require(node.type == JavaSyntaxElementType.METHOD)

        // Abstract and interface methods have no CODE_BLOCK child and yield null.
        val body = node.findFirstChild(JavaSyntaxElementType.CODE_BLOCK) ?: return null
        return createCutsForBraceOwner(body, text)
    }

    private fun createCutsForBraceOwner(braceOwner: SyntaxNode, text: String): CutPoint? {
        return createCutsForBraceOwner(braceOwner, braceOwner, text)
    }

    /**
     * Cuts from the start of the first owner's content to the end of the second owner's content;
     * passing the same owner twice covers a single block. Returns null when either end cannot be
     * found, for example because an empty block has no start.
     */
    private fun createCutsForBraceOwner(
        braceOwner1: SyntaxNode,
        braceOwner2: SyntaxNode,
        text: String,
    ): CutPoint? {
        checkBracesOwners(braceOwner1)
        checkBracesOwners(braceOwner2)
        val start = findBlockStart(braceOwner1) ?: return null
        val endExclusive = findBlockEndExclusive(braceOwner2) ?: return null
        return createCutPoint(start, endExclusive, text)
    }

    private fun createCutPoint(start: Int, endExclusive: Int, text: String): CutPoint? {
        // Both strategies are fixed here. Turning the offsets into a CutPoint, including newline
        // fast-forwarding, is left to offsetsToCutPoint, whose nullable result is passed through.
        return offsetsToCutPoint(
            start,
            endExclusive,
            SplittingStrategy.BlockBeginning,
            SplittingEndStrategy.Block,
            root,
            text,
            fastForwardNewlines
        )
    }

    private fun checkBracesOwners(blockWithBraces: SyntaxNode) {
        // Throws IllegalArgumentException for any other node type, which guards every brace-based
        // helper.
        require(
            blockWithBraces.type == JavaSyntaxElementType.CLASS || blockWithBraces.type == JavaSyntaxElementType.ANONYMOUS_CLASS ||
                    blockWithBraces.type == JavaSyntaxElementType.CODE_BLOCK
        )
    }

    private fun findBlockStart(body: SyntaxNode): Int? {
        checkBracesOwners(body)
        // Skips everything up to the opening brace (for a class, its modifiers, name and header).
        // It then takes the first child that is not a brace, whitespace or ordinary comment, so an
        // empty block {} gives null.
        val blockStart = body.children()
            .dropWhile { it.type != JavaSyntaxTokenType.LBRACE }
            .firstOrNull {
                it.type != JavaSyntaxTokenType.LBRACE &&
                        it.type != JavaSyntaxTokenType.RBRACE &&
                        it.type != SyntaxTokenTypes.WHITE_SPACE &&
                        !it.isComment()

            }
            ?.advanceCommentsAtBlockStart()

        return blockStart?.getStartOffsetAsInt()
    }

    // Descends through first children until one starts with a comment, then skips the leading comments there.
    private fun SyntaxNode.advanceCommentsAtBlockStart(): SyntaxNode? {
        var current: SyntaxNode? = this
        while (current != null) {
            val children = current.children()
            val firstChild = children.firstOrNull()
            // When a member or statement begins with a nested comment or Javadoc, the start moves
            // to its first child after those comments. If only comments are present, the result is
            // null.
            if (firstChild?.isComment() == true || firstChild?.isJavaDoc() == true) {
                return children
                    .firstOrNull {
                        it.type != SyntaxTokenTypes.WHITE_SPACE && !it.isComment() && !it.isJavaDoc()
                    }
            }
            current = children.firstOrNull()
        }
        // No comment was found along the first-child path down to a leaf, so the node itself marks
        // the start.
        return this
    }

    private fun findBlockEndExclusive(body: SyntaxNode): Int? {
        checkBracesOwners(body)

        val children = body.children().toList()
        // Trims the trailing closing brace, whitespace and Javadoc, then uses the end of the last
        // remaining child, so ordinary trailing comments stay inside the cut. For a block holding
        // only braces, the opening brace remains and its end is returned.
        val endOffsetAsInt = children
            .dropLastWhile {
                it.type == JavaSyntaxTokenType.RBRACE || it.type == SyntaxTokenTypes.WHITE_SPACE || it.isJavaDoc()
            }
            .lastOrNull()
            ?.getEndOffsetAsInt()

        return endOffsetAsInt
    }
}

@Suppress("UnstableApiUsage")
fun getBlocksForSwitch(node: SyntaxNode): List<SyntaxNode?> {
    require(node.type == JavaSyntaxElementType.SWITCH_EXPRESSION || node.type == JavaSyntaxElementType.SWITCH_STATEMENT)

    val mainBlock = node.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return emptyList()
    val children = mainBlock.children().toList()

    val labeledRules = children.filter { it.type == JavaSyntaxElementType.SWITCH_LABELED_RULE }

    val blockStatements = labeledRules.map { it.findFirst(JavaSyntaxElementType.BLOCK_STATEMENT) }
    // findFirst accepts a null receiver, so a rule without a block statement passes null through
    // instead of failing.
    val nodes = blockStatements.map { it.findFirst(JavaSyntaxElementType.CODE_BLOCK) }.toMutableList()

    // The main switch block always comes last
    nodes.add(mainBlock)

    return nodes
}

/**
 * Returns ranges for the braced rule blocks, then one per colon-style case section, then the whole
 * switch body. Null rule entries are dropped here rather than aborting, unlike in
 * createCutsForSwitch.
 */
fun getBlocksForSwitchWithOld(node: SyntaxNode): List<TextRange> {
    val nodes = getBlocksForSwitch(node).filterNotNull().toMutableList()

    // The main block is the last entry of getBlocksForSwitch, so removing it leaves only the rule
    // blocks.
    val mainBlock = nodes.removeLastOrNull() ?: return emptyList()

    val children = mainBlock.children().toList()

    val oldStyleSwitch = arrayListOf<TextRange>()

    // start stays -1 until the first label or closing brace is seen; after that it holds the end
    // offset of the most recent label.
    var start = -1
    for (i in children.indices) {
        val child = children[i]

        // Each label, or the closing brace, ends the section opened by the previous label. For {
        // case 1: a(); case 2: b(); } this yields one range from after case 1: to after a(); and
        // one from after case 2: to after b();. A switch without colon labels only reaches the
        // closing brace and yields no range.
        if (child.type == JavaSyntaxElementType.SWITCH_LABEL_STATEMENT || child.type == JavaSyntaxTokenType.RBRACE) {
            if (start == -1) {
                start = child.getEndOffsetAsInt()
            } else {
                // Write to the non whitespace element that is before the label. This disables the case when the label does not have any content on the same line
                var previousNotWhiteSpace = children.getOrNull(i - 1)
                var j = i - 1
                while (previousNotWhiteSpace?.type == SyntaxTokenTypes.WHITE_SPACE) {
                    j--
                    previousNotWhiteSpace = children.getOrNull(j)
                }

                // Reached only when the backward scan runs past the first child, because getOrNull
                // then returns null.
                if (previousNotWhiteSpace == null) {
                    // If all elements are whitespace. Something weird. Abort
                    oldStyleSwitch.clear()
                    break
                }

                // The end of the switch element. Write to the element before the label
                oldStyleSwitch.add(TextRange(start, previousNotWhiteSpace.getEndOffsetAsInt()))
                start = child.getEndOffsetAsInt()
            }
        }
    }

    return nodes.mapNotNull { it.toTextRange() } + oldStyleSwitch + listOfNotNull(mainBlock.toTextRange())
}

/**
 * Returns the try body, then each catch body in order, then the finally body if present, so the
 * last entry is the block that closes the statement. The result is empty when there is no try
 * body.
 */
fun getBlocksForTry(node: SyntaxNode): List<SyntaxNode> {
    require(node.type == JavaSyntaxElementType.TRY_STATEMENT)

    val blocks = arrayListOf<SyntaxNode>()

    // try
    blocks += node.findFirst(JavaSyntaxElementType.CODE_BLOCK) ?: return emptyList()

    // catch
    blocks += node.children().filter { it.type == JavaSyntaxElementType.CATCH_SECTION }
        .mapNotNull { it.findFirst(JavaSyntaxElementType.CODE_BLOCK) }.toList()

    // finally
    findFirstAfter(
        node,
        syntaxElementTypeSetOf(JavaSyntaxElementType.CODE_BLOCK),
        JavaSyntaxTokenType.FINALLY_KEYWORD
    )?.let { blocks += it }

    return blocks
}

/**
 * True when node is the else branch of its parent if, which is the shape an else if takes in the
 * tree.
 */
fun isInsideElse(node: SyntaxNode) =
    node.parent()?.takeIf {
        it.type == JavaSyntaxElementType.IF_STATEMENT && node == it.findElse()
    } != null

/**
 * Returns the first statement after the else keyword, or null when there is no else.
 */
fun SyntaxNode.findElse(): SyntaxNode? = findFirstAfter(this, SyntaxElementTypes.JAVA_STATEMENT_BIT_SET, JavaSyntaxTokenType.ELSE_KEYWORD)

/**
 * Accepts a null receiver so that lookups can be chained, and matches on exact element type.
 */
private fun SyntaxNode?.findFirst(type: SyntaxElementType): SyntaxNode? = this?.findFirstChild { (it.type == type) }

fun SyntaxNode.findThen(): SyntaxNode? {
    require(type == JavaSyntaxElementType.IF_STATEMENT)
    // The condition is an expression, so the first statement child is the then branch.
    return findFirst(SyntaxElementTypes.JAVA_STATEMENT_BIT_SET)
}

private fun SyntaxNode?.findFirst(set: SyntaxElementTypeSet): SyntaxNode? = this?.findFirstChild { it.elementTypeIn(set) }

// Returns the first child whose type is in [set] and that comes after a child of type [after]
private fun findFirstAfter(
    node: SyntaxNode,
    set: SyntaxElementTypeSet,
    after: SyntaxElementType
): SyntaxNode? {
    // Children before the marker are ignored even if they match, and the result is null when the
    // marker is absent.
    var afterFound = false
    val children = node.children()
    for (child in children) {
        if (child.type == after) {
            afterFound = true
        } else if (afterFound && child.elementTypeIn(set)) return child
    }

    return null
}

/**
 * Only C-style and end-of-line comments count; Javadoc is checked separately so that callers can
 * treat it differently.
 */
private fun SyntaxNode.isComment(): Boolean {
    val elementType = type
    return elementType is SyntaxElementType && isComment(elementType)
}

private fun SyntaxNode.isJavaDoc(): Boolean {
    val elementType = type
    return elementType is SyntaxElementType && isJavaDoc(elementType)
}

private fun isComment(elementType: SyntaxElementType) =
    elementType == JavaSyntaxTokenType.C_STYLE_COMMENT || elementType == JavaSyntaxTokenType.END_OF_LINE_COMMENT

private fun isJavaDoc(elementType: SyntaxElementType) = elementType == JavaDocSyntaxElementType.DOC_COMMENT
