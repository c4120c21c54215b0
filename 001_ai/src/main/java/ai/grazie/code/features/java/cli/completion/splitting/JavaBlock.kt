/*
 * Finds where a completion cut should end and decides how a prefix and suffix relate, by locating
 * the nearest enclosing Java "block" node and the "scope" range inside it that holds a given leaf.
 * Blocks are chosen by `isBlock`, which looks at the node type: classes, methods, loops, if,
 * switch, try, synchronized and lambdas, plus the root. `findEnclosingScope` then maps a leaf to a
 * body range within that block, and returns null when the leaf sits in a header such as a loop
 * condition. `findEnclosingBlockEnd`, `hasSameBlockAndScope` and `suffixStartsInTheChildScope`
 * build on this pair to compare positions.
 */
package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.files.model.TextRange
import ai.grazie.code.files.model.getCurrentLineBeginning
import ai.grazie.code.files.model.lineRanges
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.endOffsetAsInt
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot
import ai.grazie.code.insight.psi.startOffsetAsInt

import com.intellij.java.syntax.element.JavaSyntaxElementType.ANONYMOUS_CLASS
import com.intellij.java.syntax.element.JavaSyntaxElementType.CLASS
import com.intellij.java.syntax.element.JavaSyntaxElementType.CODE_BLOCK
import com.intellij.java.syntax.element.JavaSyntaxElementType.DO_WHILE_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.EXPRESSION_LIST
import com.intellij.java.syntax.element.JavaSyntaxElementType.FOREACH_PATTERN_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.FOREACH_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.FOR_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.IF_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.LAMBDA_EXPRESSION
import com.intellij.java.syntax.element.JavaSyntaxElementType.METHOD
import com.intellij.java.syntax.element.JavaSyntaxElementType.SWITCH_EXPRESSION
import com.intellij.java.syntax.element.JavaSyntaxElementType.SWITCH_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.SYNCHRONIZED_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.TRY_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxElementType.WHILE_STATEMENT
import com.intellij.java.syntax.element.JavaSyntaxTokenType.LBRACE
import com.intellij.java.syntax.element.JavaSyntaxTokenType.RBRACE
import com.intellij.java.syntax.element.SyntaxElementTypes
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

import kotlin.math.max
import kotlin.random.Random

/**
 * Returns the end offset of the block around `offset`, or null when no leaf or block is found
 * there or when the splitter offers no cut point.
 */
fun findEnclosingBlockEnd(
    offset: Int,
    text: String,
    root: SyntaxNode,
    random: Random,
    fastForwardNewlines: Boolean
): Int? {
    val block = findEnclosingBlock(offset, root) ?: return null
    // The root is always a block, so top-level code comes here instead of going to the splitter.
    if (block.isRoot()) {
        // At top level: stop at the first following line that starts inside a nested block
        val nextBlock: Int? = text.lineRanges(true)
            .dropWhile { it.endExclusive < offset }
            .map { it to findEnclosingBlock(it.start, root) }
            .firstOrNull { (_, enclosingBlock) -> enclosingBlock != null && !enclosingBlock.isRoot() }
            ?.first?.start
        // With no nested block after the offset, the range runs to the end of the file.
        val blockEnd = nextBlock ?: root.endOffsetAsInt
        return if (!fastForwardNewlines) blockEnd.advanceBackThroughLineBreaks(text) else blockEnd
    }

    // Nested blocks are handed to the beginning splitter, and when it offers several cut points,
    // one is picked with `random`.
    val processor = JavaBlockBeginningSplitter(text, random, fastForwardNewlines)
    val cutPoint = processor.processNode(block).singleOrRandom(random) ?: return null
    return cutPoint.endExclusive
}

/**
 * True when `offset2` stays in the same block and scope as `offset1`, or lies in a scope of the
 * directly enclosing block that still contains `offset1`.
 */
fun hasSameBlockAndScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
    if (offset1 > offset2) {
        // The argument order is normalised so that the checks below can assume `offset1 <=
        // offset2`.
        return hasSameBlockAndScope(offset2, offset1, root)
    }

    // Nodes are compared by type and offsets rather than by identity, and two nulls count as
    // equal.
    fun eqNode(a: SyntaxNode?, b: SyntaxNode?): Boolean {
        if (a == null && b == null) return true
        if (a == null || b == null) return false
        return a.type == b.type && a.startOffset == b.startOffset && a.endOffset == b.endOffset
    }

    val offset1Node = root.findLeaf(offset1) ?: return false
    val offset2Node = root.findLeaf(offset2) ?: return false

    // Non-strict lookup, so an `EXPRESSION_LIST` also counts as a block here.
    val (offset1Block, offset1Scope) = findEnclosingBlockAndScope(offset1Node, false) ?: return false
    val (offset2Block, offset2Scope) = findEnclosingBlockAndScope(offset2Node, false) ?: return false

    // If both offsets are either in the same root or the same block and scope
    if (eqNode(offset1Block, offset2Block)
        && (offset1Scope == offset2Scope
                || (offset1Scope != null && offset2Scope == null)
                || (offset1Scope != null && offset2Scope != null && offset2Scope.contains(offset1Scope)))
    ) {
        // Same block, and either equal scopes, or `offset2` in the block header (no scope) while
        // `offset1` is in a scope, or `offset2`'s scope containing `offset1`'s.
        return true
    }

    // If offset2 is in the block that encloses offset1's block
    val offset1BlockParent = offset1Block.findEnclosingBlock(strict = true)
    // Both the strict and the non-strict parent of `offset1`'s block are tried, so an argument
    // list nested inside a statement block still matches.
    if ((eqNode(offset1BlockParent, offset2Block) || eqNode(offset1Block.findEnclosingBlock(strict = false), offset2Block))
        && (offset2Scope == null || offset2Scope.contains(offset1))
    ) {
        return true
    }

    return false
}

/**
 * Decides whether the suffix looks meaningfully related to the prefix so that it makes sense to require it to be used for scoring.
 *
 * E.g.
 * ```java
 * void foo() {
 *    if (cond) {|
 *       System.out.println("Hello world");
 *    }
 * }
 * ```
 *
 * Here we are completing after `if (cond) {`, and we would like to still score the continuation within the inner scope,
 * and not the code after the `if` statement (`}` in this case).
 *
 * The following code illustrates the opposite case, where suffix lines are not related to the prefix:
 * ```java
 * void foo() {
 *    if (cond) {|
 * }
 *  System.out.println("Hello world");
 * ```
 * In this case we expect completions for the inner `if` scope (e.g. `System.out.println(\"Hello world\");` or `}`) not to be scored,
 * as likely prefix's context was lost.
 */
fun suffixStartsInTheChildScope(cut: CutPoint, text: String, root: SyntaxNode): Boolean {
    val prefixEnd = cut.endExclusive

    val prefixEndLine = prefixEnd.advanceBackThroughLineBreaks(text)
    val suffixStart = prefixEnd.advanceThroughLineBreaksIfEnabled(text, true)

    // Only offsets on the last prefix line that are not before the cut start are tried, so the
    // scan never leaves the cut.
    val lowerLimit = max(cut.start, text.getCurrentLineBeginning(prefixEndLine))
    // The scan walks backwards from the line end, so a header token that lies outside any scope
    // can still be reached and give a match.
    for (currentSuffixStart in (lowerLimit..prefixEndLine).reversed()) {
        if (secondOffsetStartsInTheChildScope(currentSuffixStart, suffixStart, root)) {
            return true
        }
    }
    return false
}

/**
 * True when `offset2` lies in a body scope of the block around `offset1` while `offset1` is in its
 * header, or when `offset2`'s block is directly nested in `offset1`'s non-root block.
 */
private fun secondOffsetStartsInTheChildScope(offset1: Int, offset2: Int, tree: SyntaxNode): Boolean {
    val suffixStartLeaf = tree.findLeaf(offset1) ?: return false
    val nextLineSuffixStartLeaf = tree.findLeaf(offset2) ?: return false

    // Uses strict lookup, so argument lists are never treated as blocks here.
    val (firstBlock, firstScope) = findEnclosingBlockAndScope(suffixStartLeaf) ?: return false
    val (secondBlock, secondScope) = findEnclosingBlockAndScope(nextLineSuffixStartLeaf) ?: return false

    // lastLine is in the same block, but in a different scope
    if (firstBlock == secondBlock && firstScope == null && secondScope != null) {
        return true
    }

    // lastLine's parent is the same as the prefix's enclosing block
    if (secondBlock.findEnclosingBlock()?.takeIf { !it.isRoot() } == firstBlock) {
        // The `takeIf` makes a root parent never match, so top-level code is not treated as a
        // child scope.
        return true
    }

    return false
}

/**
 * `strict` only changes the result for `EXPRESSION_LIST`, which counts as a block only when it is
 * false.
 */
private fun SyntaxNode.isBlock(strict: Boolean = true): Boolean {
    if (isRoot()) return true

    return when (type) {
        EXPRESSION_LIST -> !strict
        CLASS, ANONYMOUS_CLASS -> true
        METHOD -> true
        FOR_STATEMENT, FOREACH_STATEMENT, FOREACH_PATTERN_STATEMENT, WHILE_STATEMENT -> true
        DO_WHILE_STATEMENT -> true
        // An `if` for which `isInsideElse` holds is not a block, so an `else if` chain resolves to
        // its outermost `if`.
        IF_STATEMENT -> !isInsideElse(this)
        SWITCH_STATEMENT, SWITCH_EXPRESSION -> true
        TRY_STATEMENT -> true
        SYNCHRONIZED_STATEMENT -> true
        LAMBDA_EXPRESSION -> true

        else -> false
    }
}

private fun findEnclosingBlock(offset: Int, ast: SyntaxNode): SyntaxNode? {
    val node = ast.findLeaf(offset) ?: return null
    return node.findEnclosingBlock()
}

/**
 * The search begins at the parent, so the node itself is never returned even when it is a block.
 */
private fun SyntaxNode.findEnclosingBlock(strict: Boolean = true): SyntaxNode? = generateSequence(parent(), SyntaxNode::parent)
    .firstOrNull { it.isBlock(strict) }

private fun findEnclosingBlockAndScope(node: SyntaxNode, strict: Boolean = true): Pair<SyntaxNode, TextRange?>? {
    // Only leaves are accepted, and `require` throws `IllegalArgumentException` for a node with
    // children.
    require(node.children().none())

    val block = node.findEnclosingBlock(strict) ?: return null

    return block to block.findEnclosingScope(node)
}

/**
 * Returns the body range of this block that contains the leaf `node`, or null when the leaf is in
 * the header, the keywords or the closing part.
 */
private fun SyntaxNode.findEnclosingScope(node: SyntaxNode): TextRange? = when (type) {
    CLASS, ANONYMOUS_CLASS -> {
        // A leaf from the opening brace up to, but not including, the closing brace gets the whole
        // class body range, and a leaf on the closing brace gets null.
        children()
            .dropWhile { it.type != LBRACE }
            .filter { node.isInside(it) }
            .takeWhile { it.type != RBRACE }
            .firstOrNull()
            ?.let { this.createFakeBodyNode() } // implicit scope
    }

    // Only the method body counts, so a leaf in the signature or parameters gets null.
    METHOD -> children().firstOrNull { it.type == CODE_BLOCK && node.isInside(it) }.toTextRange()

    // The body is the child that is a statement, so a leaf in the loop header gets null.
    FOR_STATEMENT, FOREACH_STATEMENT, FOREACH_PATTERN_STATEMENT, WHILE_STATEMENT, DO_WHILE_STATEMENT ->
        children().firstOrNull { it.elementTypeIn(SyntaxElementTypes.JAVA_STATEMENT_BIT_SET) && node.isInside(it) }.toTextRange()

    SYNCHRONIZED_STATEMENT -> children().firstOrNull { it.elementTypeIn(SyntaxElementTypes.JAVA_STATEMENT_BIT_SET) && node.isInside(it) }.toTextRange()

    IF_STATEMENT -> {
        // The `if` condition and the keywords match neither branch, so they fall to `else` and get
        // null.
        val invokedScope = children().firstOrNull { node.isInside(it) } ?: return null

        when {
            invokedScope == findThen() -> {
                invokedScope.toTextRange()
            }

            invokedScope == findElse() -> {
                // The recursion follows an `else if` down to the innermost branch holding the
                // leaf.
                if (invokedScope.type == IF_STATEMENT) invokedScope.findEnclosingScope(node) // cascading `else if`
                else invokedScope.toTextRange()
            }

            // if (1 != 2)
            // ..................<- whitespace node here.
            // else a = 1 + 2
            invokedScope.type == SyntaxTokenTypes.WHITE_SPACE -> {
                // Whitespace between the parts is given the scope of the next sibling, and
                // trailing whitespace gets null.
                children().zipWithNext()
                    .firstOrNull { (child, _) -> child == invokedScope }
                    ?.let { (_, next) -> findEnclosingScope(next) }
            }

            else -> null
        }
    }

    SWITCH_STATEMENT, SWITCH_EXPRESSION -> {
        val attachNode = when {
            // if (1 != 2) \n switch (1) {
            // ...........|<- whitespace node here.
            node.type == SyntaxTokenTypes.WHITE_SPACE -> {
                // Leading whitespace attaches to the next child of the switch, and a leaf that is
                // not a direct child is kept as it is.
                children().zipWithNext().firstOrNull { (child, _) -> child == node }?.second ?: node
            }

            else -> node
        }
        val attachRange = attachNode.toTextRange() ?: return null
        // The first range from `getBlocksForSwitchWithOld` that covers the attached range wins.
        getBlocksForSwitchWithOld(this).firstOrNull { it.contains(attachRange) }
    }

    TRY_STATEMENT -> {
        // The first range from `getBlocksForTry` that holds the leaf is used as the scope.
        getBlocksForTry(this)
            .firstOrNull { node.isInside(it) }
            .toTextRange()
    }

    else -> null
}

/**
 * Gives the range strictly between the first `{` and `}` children, for example braces at 8 and 17
 * give 9 until 17, and null when either brace is missing.
 */
private fun SyntaxNode.createFakeBodyNode(): TextRange? {
    val leftBrace = findFirstChild(LBRACE) ?: return null
    val rightBrace = findFirstChild(RBRACE) ?: return null

    return TextRange(leftBrace.endOffsetAsInt, rightBrace.startOffsetAsInt)
}

/**
 * Null-safe conversion: null in, null out.
 */
fun SyntaxNode?.toTextRange() = this?.let { node: SyntaxNode ->
    TextRange(node.startOffsetAsInt, node.endOffsetAsInt)
}
