/*
 * Parses the run of modifiers in front of a TypeScript class member, taking the groups in PARTS in
 * their fixed order, with `declare` allowed before any group below TAIL_START or after the last
 * group. parseOptimistically consumes whatever matches. parse also sets a checkpoint marker each
 * time a further modifier could still follow, and hands the latest checkpoint and the result saved
 * there to the inherited successOrRollback. The superclass receives PARTS plus DECLARE_LEAF as its
 * parts.
 */
package fleet.com.intellij.lang.javascript.ecmascript6.parsing

import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure.JSModifiersParseResult
import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.JSTokenTypes
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSCompositeModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructureLeaf
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSOneOfModifiersStructure
import fleet.com.intellij.util.ArrayUtil
import java.util.EnumSet
import java.util.function.Predicate

class TypeScriptClassMemberModifiersStructure : JSCompositeModifiersStructure(
  *ArrayUtil.append(PARTS, DECLARE_LEAF)) {
  override fun parseOptimistically(builder: PsiBuilder): EnumSet<JSModifiersParseResult> {
    var i = 0
    var hasDeclare = false
    val result = EnumSet.noneOf(JSModifiersParseResult::class.java)
    // Group i is retried for as long as it keeps consuming tokens, so both words of `static
    // readonly` are taken by group 1 before i moves on. hasDeclare limits `declare` to one
    // occurrence.
    while (i < PARTS.size) {
      // `declare` is only accepted before the TAIL_START parts
      if (i < TAIL_START && !hasDeclare) {
        val declareParseResult: EnumSet<JSModifiersParseResult> =
          DECLARE_LEAF.parseOptimistically(builder)
        if (declareParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
          hasDeclare = true
          result.addAll(declareParseResult)
        }
      }
      val partsParseResult = PARTS[i].parseOptimistically(builder)
      if (partsParseResult.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
        // the same part is tried again until it stops consuming tokens
        result.addAll(partsParseResult)
      }
      else {
        i++
      }
    }
    // A `declare` that was not seen before the tail groups is still accepted once after all of
    // them.
    if (!hasDeclare) {
      result.addAll(DECLARE_LEAF.parseOptimistically(builder))
    }
    return result
  }

  override fun parse(
    builder: PsiBuilder,
    isPossibleLookahead: Predicate<in PsiBuilder>
  ): EnumSet<JSModifiersParseResult> {
    val result = EnumSet.noneOf(JSModifiersParseResult::class.java)
    var resultBeforeMarker: EnumSet<JSModifiersParseResult> =
      EnumSet.noneOf(JSModifiersParseResult::class.java)
    var marker = builder.mark()
    run {
      var i = 0
      outer@ while (i < PARTS.size) {
        // Unlike the optimistic pass, `declare` may be consumed on every turn while i is below
        // TAIL_START, and each time i stays the same.
        var parse = DECLARE_LEAF.parse(builder, isPossibleLookahead)
        if (i < TAIL_START && parse.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
          result.addAll(parse)
          continue
        }
        parse = PARTS[i].parse(builder, isPossibleLookahead)
        if (parse.contains(JSModifiersParseResult.LEXER_ADVANCED)) {
          result.addAll(parse)
          var j = i + 1
          val length = PARTS.size
          // A checkpoint is set only if some later group, or `declare` ahead of a group below
          // TAIL_START, could start at the current token. Example: for `public static foo`, after
          // `public` the static group matches, so the marker moves behind `public`. After `static`
          // nothing later fits `foo`, so successOrRollback gets that marker and a result holding
          // only public's flags.
          while (j < length) {
            if (PARTS[j].isPossibleLookahead(builder) || j < TAIL_START && DECLARE_LEAF.isPossibleLookahead(
                builder
              )
            ) {
              resultBeforeMarker = result.clone()
              marker.drop()
              marker = builder.mark()
              i++
              continue@outer
            }
            ++j
          }
          result.addAll(DECLARE_LEAF.parse(builder, isPossibleLookahead))
          return successOrRollback(builder, isPossibleLookahead, marker, resultBeforeMarker, result)
        }
        i++
      }
    }
    marker.drop()
    return result
  }

  companion object {
    private val PARTS: Array<JSModifiersStructure> = arrayOf(
      JSOneOfModifiersStructure(
        false,
        JSTokenTypes.PRIVATE_KEYWORD,
        JSTokenTypes.PROTECTED_KEYWORD,
        JSTokenTypes.PUBLIC_KEYWORD),
      JSOneOfModifiersStructure(
        false,
        JSTokenTypes.STATIC_KEYWORD,
        JSTokenTypes.ABSTRACT_KEYWORD,
        JSTokenTypes.OVERRIDE_KEYWORD,
        JSTokenTypes.READONLY_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.ACCESSOR_KEYWORD),
      JSOneOfModifiersStructure(
        false,
        JSTokenTypes.ASYNC_KEYWORD,
        JSTokenTypes.READONLY_KEYWORD,
        JSTokenTypes.ABSTRACT_KEYWORD),
      JSOneOfModifiersStructure(JSTokenTypes.GET_KEYWORD, JSTokenTypes.SET_KEYWORD),
      JSModifiersStructureLeaf(JSTokenTypes.MULT), )

    /**
     * Index of the first group before which `declare` is no longer accepted: the
     * async/readonly/abstract group that follows `accessor`.
     */
    private const val TAIL_START = 3

    private val DECLARE_LEAF: JSModifiersStructure =
      JSModifiersStructureLeaf(JSTokenTypes.DECLARE_KEYWORD)
  }
}
