/*
 * Finds cut points that begin at the first statement inside a brace-delimited body of Kotlin
 * syntax nodes and end where that body's content, or a later sibling body, stops. processNode is
 * called for each node: it records the tree root on the first call, then dispatches by node type
 * to a builder that picks out BLOCK, CLASS_BODY, WHEN, PROPERTY or parameter-list nodes.
 * findBlockStart and findBlockEndExclusive turn those nodes into offsets. blockToCutPoint or
 * blocksToCutPoints then hand the offsets to the inherited offsetsToCutPoint, along with the root,
 * text, random source and newline setting. Chained bodies such as if/else or try/catch/finally
 * give one cut per body, each reaching to the end of the last body.
 */
package ai.grazie.code.features.kotlin.cli.completion.splitting

import ai.grazie.code.features.common.cli.completion.splitting.CutPoint
import ai.grazie.code.features.common.cli.completion.splitting.SINGLE_LINE_CUT_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SPLITTING_END_STRATEGY_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY
import ai.grazie.code.features.common.cli.completion.splitting.SplittingEndStrategy
import ai.grazie.code.features.common.cli.completion.splitting.SplittingStrategy
import ai.grazie.code.features.common.cli.completion.splitting.advanceBackThroughLineBreaks
import ai.grazie.code.features.common.cli.completion.splitting.advanceThroughLineBreaksIfEnabled
import ai.grazie.code.features.common.cli.completion.splitting.onTheSameLine
import ai.grazie.code.files.model.Documents
import ai.grazie.code.insight.psi.elementTypeIn
import ai.grazie.code.insight.psi.findRoot
import ai.grazie.code.insight.psi.getEndOffsetAsInt
import ai.grazie.code.insight.psi.getStartOffsetAsInt

import fleet.com.jetbrains.lang.syntax.SyntaxNode
import fleet.com.jetbrains.lang.syntax.children
import fleet.com.jetbrains.lang.syntax.descendants
import fleet.com.jetbrains.lang.syntax.findFirstChild
import fleet.com.jetbrains.lang.syntax.findLastChild
import fleet.org.jetbrains.kotlin.kmp.lexer.KtTokens
import fleet.org.jetbrains.kotlin.kmp.parser.KtNodeTypes

import kotlin.random.Random

internal class KotlinBlockBeginningSplitter(
  text: String,
  random: Random,
  fastForwardNewlines: Boolean
) : KotlinSubSplitter(
  text,
  random,
  fastForwardNewlines,
  SplittingEndStrategy.Block,
  -1
) {
  /**
   * Tree root passed to every offsetsToCutPoint call and to suffixStartsInTheChildScope; it is set
   * from the first node seen and never reassigned, so processNode must run before any builder uses
   * it.
   */
  private lateinit var root: SyntaxNode

  /**
   * Node types not listed give an empty list; single-body constructs give at most one cut, chained
   * constructs one per body.
   */
  override fun processNode(node: SyntaxNode): List<CutPoint> {
    if (!this::root.isInitialized) {
      root = node.findRoot()
    }
    when (node.type) {
      KtNodeTypes.CLASS, KtNodeTypes.OBJECT_DECLARATION -> return listOfNotNull(createCutsForClass(node, text))
      KtNodeTypes.FUN -> return listOfNotNull(createCutsForFunction(node, text))
      KtNodeTypes.FOR, KtNodeTypes.WHILE -> return listOfNotNull(createCutsForLoop(node, text))
      KtNodeTypes.DO_WHILE -> return listOfNotNull(createCutsForDoWhile(node, text))
      KtNodeTypes.IF -> return createCutsForIf(node, text)
      KtNodeTypes.WHEN -> return createCutsForWhen(node, text)
      KtNodeTypes.TRY -> return createCutsForTry(node, text)
      KtNodeTypes.LAMBDA_EXPRESSION -> return createCutsForLambda(node, text)
      KtNodeTypes.PROPERTY -> return createCutsForProperty(node, text)
      else -> return emptyList()
    }
  }

  private fun createCutsForClass(node: SyntaxNode, text: String): CutPoint? {
    require(node.type == KtNodeTypes.CLASS || node.type == KtNodeTypes.OBJECT_DECLARATION)
    // A class or object without a body, such as `class A`, gives no cut.
    val body = node.findFirstChild(KtNodeTypes.CLASS_BODY) ?: return null
    return blockToCutPoint(body, text)
  }

  private fun createCutsForFunction(node: SyntaxNode, text: String): CutPoint? {
    require(node.type == KtNodeTypes.FUN)
    // Expression-bodied functions such as `fun f() = 1` have no BLOCK child and give no cut.
    val body = node.findFirstChild(KtNodeTypes.BLOCK) ?: return null
    return blockToCutPoint(body, text)
  }

  private fun createCutsForLoop(node: SyntaxNode, text: String): CutPoint? {
    require(node.type == KtNodeTypes.FOR || node.type == KtNodeTypes.WHILE)
    val body = node.findFirstChild(KtNodeTypes.BODY) ?: return null
    // A loop whose body is a single statement without braces has no BLOCK under BODY and gives
    // null.
    val block = body.findFirstChild(KtNodeTypes.BLOCK) ?: return null
    return blockToCutPoint(block, text)
  }

  private fun createCutsForDoWhile(node: SyntaxNode, text: String): CutPoint? {
    require(node.type == KtNodeTypes.DO_WHILE)
    val body = node.findFirstChild(KtNodeTypes.BODY) ?: return null
    val block = body.findFirstChild(KtNodeTypes.BLOCK) ?: return null
    // Keeps the block's start and type but moves the end past the `while (...)` condition to the
    // end of that line, then sets the three properties again because they are computed from the
    // new end.
    return blockToCutPoint(block, text)?.let { base ->
      CutPoint(
        base.start,
        // advance to the end of the line where the do-while statement ends
        Documents.getCurrentLineEndExclusive(text, node.getEndOffsetAsInt(), fastForwardNewlines)
          .advanceThroughLineBreaksIfEnabled(text, fastForwardNewlines),
        base.type
      ).apply {
        put(SPLITTING_END_STRATEGY_KEY, SplittingEndStrategy.Block)
        put(SUFFIX_STARTS_IN_THE_CHILD_SCOPE_KEY, suffixStartsInTheChildScope(this, text, root))
        // The end is first moved back over line breaks, so an end that fast-forwarding pushed onto
        // a later line does not by itself make the cut multi-line.
        put(SINGLE_LINE_CUT_KEY, onTheSameLine(start, endExclusive.advanceBackThroughLineBreaks(text), text))
      }
    }
  }

  private fun createCutsForIf(node: SyntaxNode, text: String): List<CutPoint> {
    // Cuts for an else-if are created by the outer 'if'
    require(node.type == KtNodeTypes.IF)
    val parent = node.parent()
    if (parent?.type == KtNodeTypes.ELSE) {
      /*
         if (cond1) {
        } else if (cond2) {
        }

               V PARENT           V NODE
        else {
          if (cond2) {
          }
        }
      */
      return emptyList()
    }
    // Only THEN branches, and ELSE branches that are not a nested 'if', are kept, walking down the
    // else-if chain but not into branch bodies. Branches without braces map to null, and then the
    // whole 'if' yields no cuts.
    val blocks = node.descendants { it.type == KtNodeTypes.IF || it.type == KtNodeTypes.ELSE }.filter {
      it.type == KtNodeTypes.THEN || (
        it.type == KtNodeTypes.ELSE &&
          /* Avoiding
          else {
            <caret>if (cond2) {
            }
          }
          */
          it.children().singleOrNull()?.type != KtNodeTypes.IF
        )
    }.map {
      // A braced branch has the BLOCK as its only child; `else x` has a non-block child, maps to
      // null, and so suppresses every cut of this 'if'.
      val firstChild = it.children().singleOrNull()
      if (firstChild?.type == KtNodeTypes.BLOCK) firstChild else null
    }.toList()
    // For `if (a) { x } else { y }` the list is [then, else], giving a cut from x to the end of y
    // and one from y to the end of y.
    return blocksToCutPoints(blocks, text)
  }

  private fun createCutsForWhen(node: SyntaxNode, text: String): List<CutPoint> {
    require(node.type == KtNodeTypes.WHEN)
    val blocks = node.children().filter {
      it.type == KtNodeTypes.WHEN_ENTRY
    }.map {
      it.findFirstChild(KtNodeTypes.BLOCK)
    }.toList()
    // If any entry lacks braces, as in `1 -> foo()`, only one cut is made for the whole when: from
    // its first entry to the end of the last element before its closing brace.
    return if (blocks.contains(null)) {
      listOfNotNull(blockToCutPoint(node, text))
    } else {
      // Otherwise each entry body gets a cut ending where the when's content ends, and the
      // appended when node adds one more cut starting at the first entry.
      blocksToCutPoints(blocks + node, text)
    }
  }

  private fun createCutsForTry(node: SyntaxNode, text: String): List<CutPoint> {
    require(node.type == KtNodeTypes.TRY)
    // Any missing BLOCK adds a null here, which makes blocksToCutPoints return no cuts for the
    // whole try.
    val blocks = mutableListOf<SyntaxNode?>()
    // try block
    blocks.add(node.findFirstChild(KtNodeTypes.BLOCK))

    // catch blocks
    val catches = node.children().filter { it.type == KtNodeTypes.CATCH }.toList()
    if (catches.isNotEmpty()) {
      blocks.addAll(catches.map { it.findFirstChild(KtNodeTypes.BLOCK) })
    }

    // finally
    node.findFirstChild(KtNodeTypes.FINALLY)?.also {
      blocks.add(it.findFirstChild(KtNodeTypes.BLOCK))
    }

    return blocksToCutPoints(blocks, text)
  }

  private fun createCutsForLambda(node: SyntaxNode, text: String): List<CutPoint> {
    require(node.type == KtNodeTypes.LAMBDA_EXPRESSION)
    val functionLiteral = node.findFirstChild(KtNodeTypes.FUNCTION_LITERAL) ?: return emptyList()
    // parameters will be null for 'it' lambdas
    val parameters = functionLiteral.findFirstChild(KtNodeTypes.VALUE_PARAMETER_LIST)
    // For `{ x -> x + 1 }` the cuts run from `x` to the body end and from the body start to the
    // body end; without parameters only the second cut remains.
    val body = functionLiteral.findFirstChild(KtNodeTypes.BLOCK) ?: return emptyList()
    return blocksToCutPoints(listOfNotNull(parameters, body), text)
  }

  private fun createCutsForProperty(node: SyntaxNode, text: String): List<CutPoint> {
    require(node.type == KtNodeTypes.PROPERTY)
    val blocks = node.children().filter {
      it.type == KtNodeTypes.PROPERTY_ACCESSOR
    }.map {
      it.findFirstChild(KtNodeTypes.BLOCK)
    }.toList()
    return if (blocks.contains(null)) {
      // some accessor has no block body
      if (!onTheSameLine(node.getStartOffsetAsInt(), node.getEndOffsetAsInt(), text)) {
        // the property spans several lines
        listOfNotNull(blockToCutPoint(node, text, false))
      } else {
        // node is located on one line, producing a cut is unlikely
        emptyList()
      }
    } else {
      // Each accessor body gets a cut to the end of the last accessor, and the property node adds
      // one starting at the first accessor; a property with no accessors gives no cut because
      // findBlockStart returns null for it.
      blocksToCutPoints(blocks + node, text, false)
    }
  }

  /**
   * Builds a cut over one body's own content; the `?: return null` inside the argument list
   * returns from this method when either offset is missing, for example for an empty `{ }`.
   */
  private fun blockToCutPoint(body: SyntaxNode, text: String, rBraceCheck: Boolean = true): CutPoint? {
    return offsetsToCutPoint(
      start = findBlockStart(body) ?: return null,
      endExclusive = findBlockEndExclusive(body) ?: return null,
      strategy = SplittingStrategy.BlockBeginning,
      endStrategy = SplittingEndStrategy.Block,
      root,
      text,
      random,
      fastForwardNewlines,
      rBraceCheck
    )
  }

  /**
   * Every block is paired with the last one as its end; any null entry or an empty list gives no
   * cuts, and that check is why the `!!` calls below cannot fail.
   */
  private fun blocksToCutPoints(blocks: List<SyntaxNode?>, text: String, rBraceCheck: Boolean = true): List<CutPoint> =
    if (blocks.contains(null) || blocks.isEmpty()) {
      emptyList()
    } else {
      val lastBlock = blocks.last()!!
      blocks.mapNotNull { blocksToCutPoint(it!!, lastBlock,  text, rBraceCheck) }
    }

  private fun blocksToCutPoint(
    first: SyntaxNode,
    second: SyntaxNode,
    text: String,
    rBraceCheck: Boolean
  ): CutPoint? {
    return offsetsToCutPoint(
      start = findBlockStart(first) ?: return null,
      endExclusive = findBlockEndExclusive(second) ?: return null,
      strategy = SplittingStrategy.BlockBeginning,
      endStrategy = SplittingEndStrategy.Block,
      root,
      text,
      random,
      fastForwardNewlines,
      rBraceCheck
    )
  }

  /**
   * Returns the offset of the first content element, skipping braces, whitespace and comments; an
   * empty or comment-only body gives null.
   */
  private fun findBlockStart(body: SyntaxNode): Int? {
    require(
      body.type == KtNodeTypes.BLOCK ||
        body.type == KtNodeTypes.CLASS_BODY ||
        body.type == KtNodeTypes.WHEN ||
        body.type == KtNodeTypes.PROPERTY ||
        body.type == KtNodeTypes.VALUE_PARAMETER_LIST
    )
    if (body.type == KtNodeTypes.WHEN) {
      // a 'when' block starts at its first entry
      val whenEntry = body.findFirstChild(KtNodeTypes.WHEN_ENTRY) ?: return null
      return whenEntry.getStartOffsetAsInt()
    }
    if (body.type == KtNodeTypes.PROPERTY) {
      val propertyAccessor = body.findFirstChild(KtNodeTypes.PROPERTY_ACCESSOR) ?: return null
      return propertyAccessor.getStartOffsetAsInt()
    }
    if (body.type == KtNodeTypes.VALUE_PARAMETER_LIST) {
      // {it + 3} implicit 'it' parameter
      // | <- we get this position
      return body.getStartOffsetAsInt()
    }
    return body.children()
      .firstOrNull {
        it.type != KtTokens.LBRACE && // ignore { LBRACE
          it.type != KtTokens.RBRACE && // ignore } RBRACE
          it.type != KtTokens.WHITE_SPACE && // ignore {' ' Whitespace
          !it.elementTypeIn(KtTokens.COMMENTS) // ignore {// COMMENT or {/* COMPLEX_COMMENT */
      }
      // advance until a non-comment element is found:
      // /* complex comment */
      // /* complex <caret>comment */
      // ... etc
      .advanceCommentsAtBlockStart()
      ?.getStartOffsetAsInt()
  }

  /**
   * Walks down the first-child chain from the chosen element. At the first node whose first child
   * is a comment, it returns that node's first child that is neither whitespace nor a comment,
   * which may be null. If no node on the chain starts with a comment, the element itself is
   * returned.
   */
  private fun SyntaxNode?.advanceCommentsAtBlockStart(): SyntaxNode? {
    var origin: SyntaxNode? = this
    while (origin != null) {
      val children = origin.children()
      if (children.firstOrNull()?.elementTypeIn(KtTokens.COMMENTS) == true) {
        return children.firstOrNull {
          it.type != KtTokens.WHITE_SPACE && !it.elementTypeIn(KtTokens.COMMENTS)
        }
      }
      origin = children.firstOrNull()
    }
    return this
  }

  /**
   * Returns the end of the last child before the trailing closing brace and whitespace, so a
   * trailing comment is included; for `{ a\n}` the end falls right after `a`.
   */
  private fun findBlockEndExclusive(body: SyntaxNode): Int? {
    require(
      body.type == KtNodeTypes.BLOCK ||
        body.type == KtNodeTypes.CLASS_BODY ||
        body.type == KtNodeTypes.WHEN ||
        body.type == KtNodeTypes.PROPERTY ||
        body.type == KtNodeTypes.DO_WHILE
    )
    // For properties the end is that of the last accessor, matching findBlockStart, which starts
    // at the first accessor.
    if (body.type == KtNodeTypes.PROPERTY) {
      val propertyAccessor = body.findLastChild(KtNodeTypes.PROPERTY_ACCESSOR) ?: return null
      return propertyAccessor.getEndOffsetAsInt()
    }
    if (body.type == KtNodeTypes.DO_WHILE) {
      return body.getEndOffsetAsInt()
    }
    return body.children().toList()
      .dropLastWhile { it.type == KtTokens.RBRACE || it.type == KtTokens.WHITE_SPACE }
      .lastOrNull()
      ?.getEndOffsetAsInt()
  }
}
