package ai.grazie.code.features.java.cli.completion.splitting

import ai.grazie.code.files.model.TextRange
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.getEndOffsetAsInt

import com.intellij.java.syntax.element.JavaDocSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxElementType
import com.intellij.java.syntax.element.JavaSyntaxTokenType
import com.intellij.java.syntax.element.SyntaxElementTypes
import com.intellij.platform.syntax.SyntaxElementType
import com.intellij.platform.syntax.SyntaxElementTypeSet
import com.intellij.platform.syntax.syntaxElementTypeSetOf
import com.intellij.platform.syntax.element.SyntaxTokenTypes

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild

@Suppress("UnstableApiUsage")
fun getBlocksForSwitch(node: SyntaxNode): List<SyntaxNode?> {
    // Throws IllegalArgumentException for any node that is not a switch.
    require(node.type == JavaSyntaxElementType.SWITCH_EXPRESSION || node.type == JavaSyntaxElementType.SWITCH_STATEMENT)

    // A switch with no body block yields nothing, not even the main block.
    val mainBlock = findFirst(node, JavaSyntaxElementType.CODE_BLOCK) ?: return emptyList()
    val children = mainBlock.children().toList()

    val labeledRules = children.filter { it.type == JavaSyntaxElementType.SWITCH_LABELED_RULE }

    // A rule without a block body, like "case 1 -> x;", maps to null here. The null keeps list
    // positions aligned with labeledRules.
    val blockStatements = labeledRules.map { findFirst(it, JavaSyntaxElementType.BLOCK_STATEMENT) }
    val nodes = blockStatements.map { findFirst(it, JavaSyntaxElementType.CODE_BLOCK) }.toMutableList()

    // The main switch block always comes last
    nodes.add(mainBlock)

    return nodes
}

fun getBlocksForSwitchWithOld(node: SyntaxNode): List<TextRange> {
    val nodes = getBlocksForSwitch(node).filterNotNull().toMutableList()

    // The main block is always appended last by getBlocksForSwitch, so removeLast recovers it. The
    // list is empty only when the switch has no body.
    val mainBlock = nodes.removeLastOrNull() ?: return emptyList()

    val children = mainBlock.children().toList()

    val oldStyleSwitch = arrayListOf<TextRange>()

    var start = -1
    // A range opens after each SWITCH_LABEL_STATEMENT and closes at the next label or at the
    // closing brace. So "case 1: a(); case 2: b(); }" gives two ranges, one per label body.
    // Children before the first label are ignored.
    for (i in children.indices) {
        val child = children[i]

        if (child.type == JavaSyntaxElementType.SWITCH_LABEL_STATEMENT || child.type == JavaSyntaxTokenType.RBRACE) {
            if (start == -1) {
                start = child.getEndOffsetAsInt()
            } else {
                // Write to the non whitespace element that is before the label. This disables the case when the label does not have any content on the same line
                var previousNotWhiteSpace = children.getOrNull(i - 1)
                var j = i - 1
                // Trailing whitespace is skipped so the range ends on real content, not on the
                // line break before the next label.
                while (previousNotWhiteSpace?.type == SyntaxTokenTypes.WHITE_SPACE) {
                    j--
                    previousNotWhiteSpace = children.getOrNull(j)
                }

                // Only whitespace was found between the open label and index 0. Partial results
                // are then discarded, so the caller gets no old-style ranges at all.
                if (previousNotWhiteSpace == null) {
                    // If all elements are whitespace. Something weird. Abort
                    oldStyleSwitch.clear()
                    break
                }

                // The end of the switch element. Write to the element before the label
                oldStyleSwitch.add(TextRange(start, previousNotWhiteSpace.getEndOffsetAsInt()))
                // The label that closes one range also opens the next one, at its own end offset.
                start = child.getEndOffsetAsInt()
            }
        }
    }

    // Result order is rule blocks, then the old-style case ranges, then the whole switch block
    // last. Null ranges from toTextRange are dropped.
    return nodes.mapNotNull { it.toTextRange() } + oldStyleSwitch + listOfNotNull(mainBlock.toTextRange())
}

fun getBlocksForTry(node: SyntaxNode): List<SyntaxNode> {
    require(node.type == JavaSyntaxElementType.TRY_STATEMENT)

    val blocks = arrayListOf<SyntaxNode>()

    // try
    blocks += findFirst(node, JavaSyntaxElementType.CODE_BLOCK) ?: return emptyList()

    // catch
    blocks += node.children().filter { it.type == JavaSyntaxElementType.CATCH_SECTION }
        .mapNotNull { findFirst(it, JavaSyntaxElementType.CODE_BLOCK) }.toList()

    // finally
    findFirstAfter(
        node,
        syntaxElementTypeSetOf(JavaSyntaxElementType.CODE_BLOCK),
        JavaSyntaxTokenType.FINALLY_KEYWORD
    )?.let { blocks += it }

    return blocks
}

fun isInsideElse(node: SyntaxNode) =
    node.parent()?.takeIf {
        // True only when node is the else branch itself. The then branch, or any other child of
        // the if, gives false.
        it.type == JavaSyntaxElementType.IF_STATEMENT && node == findElse(it)
    } != null

fun findElse(node: SyntaxNode): SyntaxNode? = findFirstAfter(node, SyntaxElementTypes.JAVA_STATEMENT_BIT_SET, JavaSyntaxTokenType.ELSE_KEYWORD)

private fun findFirst(node: SyntaxNode?, type: SyntaxElementType): SyntaxNode? = node?.findFirstChild { (it.type == type) }

fun findThen(node: SyntaxNode): SyntaxNode? {
    require(node.type == JavaSyntaxElementType.IF_STATEMENT)
    return findFirst(node, SyntaxElementTypes.JAVA_STATEMENT_BIT_SET)
}

private fun findFirst(node: SyntaxNode?, set: SyntaxElementTypeSet): SyntaxNode? = node?.findFirstChild { elementTypeIn(it, set) }

// Returns the first child whose type is in [set] and that comes after a child of type [after]
private fun findFirstAfter(
    node: SyntaxNode,
    set: SyntaxElementTypeSet,
    after: SyntaxElementType
): SyntaxNode? {
    // Only children after the first [after] token are matched. Earlier children of a matching
    // type, like the try block before "finally", are skipped.
    var afterFound = false
    val children = node.children()
    for (child in children) {
        if (child.type == after) {
            afterFound = true
        } else if (afterFound && elementTypeIn(child, set)) return child
    }

    return null
}

private fun isComment(node: SyntaxNode): Boolean {
    val elementType = node.type
    // The `is` check also rules out a type that is not a SyntaxElementType.
    return elementType is SyntaxElementType && isComment(elementType)
}

private fun isJavaDoc(node: SyntaxNode): Boolean {
    val elementType = node.type
    return elementType is SyntaxElementType && isJavaDoc(elementType)
}

private fun isComment(elementType: SyntaxElementType) =
    elementType == JavaSyntaxTokenType.C_STYLE_COMMENT || elementType == JavaSyntaxTokenType.END_OF_LINE_COMMENT

private fun isJavaDoc(elementType: SyntaxElementType) = elementType == JavaDocSyntaxElementType.DOC_COMMENT
