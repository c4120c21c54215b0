/*
 * Finds syntactic blocks (the root, classes, objects, functions, loops, `if` not sitting under
 * `else`, `when`, `try`, lambdas, properties with accessors) and the scope inside each (body,
 * branch or entry) that holds a given leaf, and uses them to place completion cut points and
 * compare offsets. `findEnclosingBlockEnd` picks where a cut ends: at root level it jumps to the
 * next line inside a nested block, otherwise it defers to `KotlinBlockBeginningSplitter`.
 * `hasSameBlockAndScope` and `suffixStartsInTheChildScope` compare the block and scope pairs of
 * leaves found with `findLeaf`. Every lookup walks parent links up from a leaf, so `isBlock` and
 * `findEnclosingScope` must agree on which node types count.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.singleOrRandom
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.findLeaf
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.isInside
import ai.grazie.code.insight.psi.isRoot

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlin.random.Random

/**
 * Returns null when no leaf is found at the offset or the leaf has no block ancestor.
 */
fun findEnclosingBlockEnd(offset: Int, text: String, root: SyntaxNode, random: Random, fastForwardNewlines: Boolean): Int? {
  val block = findEnclosingBlock(offset, root) ?: return null
  if (block.isRoot()) {
    // Cut at the start of the first line (not ending before the offset) that lies inside a non-root block,
    // or at the end of the file if there is none
    val nonRootBlockStart =
      Documents.lineRanges(text, true)
        .dropWhile { it.endExclusive < offset }
        .map { range -> range to findEnclosingBlock(range.start, root) }
        .firstOrNull { (_, b) -> b != null && !b.isRoot() }
        ?.first?.start
    val start = nonRootBlockStart ?: root.getEndOffsetAsInt()
    // Without fast-forwarding, the cut is moved back through the line breaks before `start`, so it
    // ends on the preceding line instead of at the beginning of the block's line.
    return if (fastForwardNewlines) start else start.advanceBackThroughLineBreaks(text)
  }
  val processed = KotlinBlockBeginningSplitter(text, random, fastForwardNewlines).processNode(block)
  // Null when the splitter yields no candidate; with several, one is chosen through `random`.
  return processed.singleOrRandom(random)?.endExclusive
}

fun hasSameBlockAndScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
  // Orders the offsets so that offset1 <= offset2, because the checks below are not symmetric.
  if (offset1 > offset2) return hasSameBlockAndScope(offset2, offset1, root)
  val leaf1 = root.findLeaf(offset1) ?: return false
  val leaf2 = root.findLeaf(offset2) ?: return false
  val (block1, scope1) = findEnclosingBlockAndScope(leaf1) ?: return false
  val (block2, scope2) = findEnclosingBlockAndScope(leaf2) ?: return false
  // Within one block, the first offset may lie in a scope while the second lies outside every
  // scope of that block, for example in trailing whitespace or a closing keyword.
  if (block1 == block2 && (scope1 == scope2 || scope1 != null && scope2 == null)) return true
  // This also matches when the first offset's block sits directly in the second's, as with a loop
  // nested in a function body followed by more body code, if the first offset lies inside that
  // outer scope.
  if (findEnclosingBlock(block1) == block2 && (scope2 == null || offset1 isInside scope2)) return true
  return false
}

fun suffixStartsInTheChildScope(cut: CutPoint, text: String, root: SyntaxNode): Boolean {
  // `currentLine` is the cut end stepped back over line breaks, and `nextLine` is the first
  // position after them.
  val currentLine = cut.endExclusive.advanceBackThroughLineBreaks(text)
  val nextLine = cut.endExclusive.advanceThroughLineBreaksIfEnabled(text, true)
  // Scans backwards from `currentLine` to the later of the cut start and that line's beginning,
  // and a single match is enough.
  val start = maxOf(cut.start, Documents.getCurrentLineBeginning(text, currentLine))
  if (start <= currentLine) {
    for (offsetToCheck in currentLine downTo start) {
      if (secondOffsetStartsInTheChildScope(offsetToCheck, nextLine, root)) {
        return true
      }
    }
  }
  return false
}

private fun secondOffsetStartsInTheChildScope(offset1: Int, offset2: Int, root: SyntaxNode): Boolean {
  val leaf1 = root.findLeaf(offset1) ?: return false
  val leaf2 = root.findLeaf(offset2) ?: return false
  val (block1, scope1) = findEnclosingBlockAndScope(leaf1) ?: return false
  val (block2, scope2) = findEnclosingBlockAndScope(leaf2) ?: return false
  // This matches when the first offset is in a block's header, outside any scope, and the second
  // is in that block's body.
  if (block1 == block2 && scope1 == null && scope2 != null) return true
  // the second block is nested directly inside the first (non-root) one
  val enclosing = findEnclosingBlock(block2)
  if (enclosing != null && !enclosing.isRoot() && enclosing == block1) return true
  return false
}

private fun findEnclosingBlock(offset: Int, root: SyntaxNode): SyntaxNode? {
  val leaf = root.findLeaf(offset) ?: return null
  return findEnclosingBlock(leaf)
}

/**
 * Starts at the parent, so passing a block returns the block around it, never the block itself.
 */
private fun findEnclosingBlock(node: SyntaxNode): SyntaxNode? {
  var parent = node.parent()
  while (parent != null && !isBlock(parent)) {
    parent = parent.parent()
  }
  return parent
}

private fun isBlock(node: SyntaxNode): Boolean {
  if (node.isRoot()) return true
  return when (node.type) {
    KtNodeTypes.CLASS,
    KtNodeTypes.OBJECT_DECLARATION ->
      true

    KtNodeTypes.FUN ->
      true

    KtNodeTypes.FOR,
    KtNodeTypes.WHILE,
    KtNodeTypes.DO_WHILE ->
      true

    // An `if` that is the child of an `else` belongs to the outer `if`, and `findEnclosingScope`
    // resolves its branches through the `ELSE` case.
    KtNodeTypes.IF ->
      node.parent()?.type != KtNodeTypes.ELSE

    KtNodeTypes.WHEN,
    KtNodeTypes.TRY,
    KtNodeTypes.LAMBDA_EXPRESSION ->
      true

    // Properties count as blocks only when they have an accessor.
    KtNodeTypes.PROPERTY ->
      node.findFirstChild(KtNodeTypes.PROPERTY_ACCESSOR) != null

    else ->
      false
  }
}

private fun findEnclosingBlockAndScope(leaf: SyntaxNode): Pair<SyntaxNode, SyntaxNode?>? {
  // Precondition: the node must have no children, otherwise `require` throws
  // IllegalArgumentException.
  require(leaf.children().none())
  val block = findEnclosingBlock(leaf) ?: return null
  val scope = findEnclosingScope(block, leaf)
  return block to scope
}

/**
 * Returns null when the leaf is inside the block but in no scope child, such as in a header or
 * keyword, and for block types with no case here, such as lambdas and the root.
 */
private fun findEnclosingScope(block: SyntaxNode, leaf: SyntaxNode): SyntaxNode? {
  when (block.type) {
    KtNodeTypes.CLASS,
    KtNodeTypes.OBJECT_DECLARATION ->
      return block.children().singleOrNull { it.type == KtNodeTypes.CLASS_BODY && leaf isInside it }
    KtNodeTypes.FUN ->
      return block.children().singleOrNull { it.type == KtNodeTypes.BLOCK && leaf isInside it }
    KtNodeTypes.PROPERTY ->
      return block.children()
        .filter { it.type == KtNodeTypes.PROPERTY_ACCESSOR }
        .mapNotNull { it.findFirstChild(KtNodeTypes.BLOCK) }
        .singleOrNull { leaf isInside it }
    KtNodeTypes.FOR,
    KtNodeTypes.WHILE,
    KtNodeTypes.DO_WHILE ->
      return block.children().singleOrNull { it.type == KtNodeTypes.BODY && leaf isInside it }

    KtNodeTypes.IF -> {
      val scope = block.children().firstOrNull { leaf isInside it } ?: return null
      when (scope.type) {
        KtNodeTypes.THEN -> return scope
        KtNodeTypes.ELSE -> {
          // An `else` whose only child is an `if` recurses into that `if`, so each else-if branch
          // gets its own `THEN` scope.
          val nested = scope.children().singleOrNull()?.takeIf { it.type == KtNodeTypes.IF }
          return if (nested != null) findEnclosingScope(nested, leaf) else scope
        }
        KtTokens.WHITE_SPACE -> {
          // whitespace between branches: use the scope of the node that follows it
          val iterator = block.children().iterator()
          while (iterator.hasNext()) {
            if (iterator.next() == scope && iterator.hasNext()) {
              return findEnclosingScope(block, iterator.next())
            }
          }
          return null
        }
        else -> return null
      }
    }
    KtNodeTypes.WHEN ->
      return block.children().singleOrNull { it.type == KtNodeTypes.WHEN_ENTRY && leaf isInside it }
    KtNodeTypes.TRY -> {
      val blockPredicate: (SyntaxNode) -> Boolean = { it.type == KtNodeTypes.BLOCK }
      // Gathers the try block, each catch block and the finally block, and `singleOrNull` gives
      // null if none of them contains the leaf.
      val possibleScopes =
        block.children().filter(blockPredicate) + // TryBlock
          block.children().filter { it.type == KtNodeTypes.CATCH }.mapNotNull { it.findFirstChild(blockPredicate) } + // CatchBlock
          block.children().filter { it.type == KtNodeTypes.FINALLY }.mapNotNull { it.findFirstChild(blockPredicate) } // FinallyBlock
      return possibleScopes.singleOrNull { leaf isInside it }
    }
  }
  return null
}
