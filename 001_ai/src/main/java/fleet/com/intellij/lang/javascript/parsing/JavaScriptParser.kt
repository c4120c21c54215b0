package fleet.com.intellij.lang.javascript.parsing

import fleet.com.intellij.lang.PsiBuilder
import fleet.com.intellij.lang.javascript.DialectOptionHolder
import fleet.com.intellij.lang.javascript.JSKeywordSets
import fleet.com.intellij.lang.javascript.JSLanguageDialect
import fleet.com.intellij.lang.javascript.JSParser
import fleet.com.intellij.lang.javascript.parsing.modifiers.JSModifiersStructure
import fleet.com.intellij.psi.tree.IElementType
import java.util.EnumSet
import java.util.function.Function
import java.util.function.Predicate

/**
 * A parser of one JavaScript dialect over [builder]; statements, expressions, functions, types and XML tags are
 * read by its sub-parsers, which the dialect parsers give.
 */
abstract class JavaScriptParser(private val languageDialect: JSLanguageDialect, val builder: PsiBuilder) {
  /** The options of the dialect: its features and lexer. */
  val dialect: DialectOptionHolder = languageDialect.optionHolder

  /**
   * Given by the dialect parsers. Every sub-parser reads from this parser's builder.
   */
  abstract val expressionParser: ExpressionParser<*>
  abstract val statementParser: StatementParser<*>
  abstract val functionParser: FunctionParser<*>
  abstract val typeParser: JSPsiTypeParser<*>

  /** No XML tags unless the dialect has them. */
  open val xmlParser: JSXmlParser
    get() = JSXmlParser.DUMMY

  fun getLanguage(): JSLanguageDialect = languageDialect

  /** ActionScript takes back fewer words than JavaScript, which keeps its reserved words out. */
  open fun isIdentifierToken(tokenType: IElementType?): Boolean =
    (if (dialect.isECMA4) JSKeywordSets.AS_IDENTIFIER_TOKENS_SET else JSKeywordSets.JS_IDENTIFIER_TOKENS_SET).contains(tokenType)

  open fun isIdentifierName(tokenType: IElementType?): Boolean = JSKeywordSets.IDENTIFIER_NAMES.contains(tokenType)

  /** A colon after a parenthesized expression makes a type cast only in Flow. */
  open fun supportsColonTypeCast(): Boolean = dialect.isFlow

  /** Makes the current token a node of [type]. */
  fun buildTokenElement(type: IElementType) {
    val marker = builder.mark()
    builder.advanceLexer()
    marker.done(type)
  }

  /**
   * Reads modifiers by [structure] as far as [isPossibleLookahead] accepts what follows them; when nothing is
   * read that way and [optimistically] is set, reads them without that check.
   */
  fun parseModifiers(
    structure: JSModifiersStructure,
    optimistically: Boolean,
    isPossibleLookahead: Predicate<in PsiBuilder>,
  ): EnumSet<JSModifiersStructure.JSModifiersParseResult> {
    // The optimistic read is tried only when the checked read found nothing.
    val result = structure.parse(builder, isPossibleLookahead)
    if (result.isEmpty() && optimistically) return structure.parseOptimistically(builder)
    return result
  }

  /** Sets the async and generator context that `await` and `yield` are read in. */
  fun fillBuilderData(isAsyncContext: Boolean, isGeneratorContext: Boolean) {
    val context = EnumSet.noneOf(JSModifiersStructure.JSModifiersParseResult::class.java)
    if (isAsyncContext) context.add(JSModifiersStructure.JSModifiersParseResult.ASYNC_FOUND)
    if (isGeneratorContext) context.add(JSModifiersStructure.JSModifiersParseResult.MULT_FOUND)
    // With both flags false, the context is restored from an empty set.
    JSParsingContextUtil.restoreParsingContext(context, builder)
  }

  /**
   * Parses the whole text as statements into one node of [root]; lazily parsed blocks are later parsed by a
   * parser of the same dialect.
   */
  fun parseJS(root: IElementType) {
    // Set only once per builder, so the first parser's dialect makes the parsers of lazily parsed
    // blocks.
    if (builder.getUserData(JSParsingContextUtil.PARSER_FACTORY_KEY) == null) {
      builder.putUserData(JSParsingContextUtil.PARSER_FACTORY_KEY, Function { b -> JSParser.createParser(languageDialect, b) })
    }
    val rootMarker = builder.mark()
    // Each parseStatement call must consume input, or this loop never ends.
    while (!builder.eof()) {
      statementParser.parseStatement()
    }
    rootMarker.done(root)
  }
}
