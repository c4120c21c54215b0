/*
 * Groups JSTokenTypes tokens into keyword sets and derives from them the sets of tokens that may
 * serve as identifiers or property names. The set names refer to JavaScript, ActionScript,
 * TypeScript, Flow and QML. Base sets are built with TokenSet.create, and derived sets combine
 * them with orSet (union) and andNot (difference). Several vals are plain aliases that share one
 * instance with another set. Property initializers run top to bottom when the object is first
 * touched, so a set must be declared above any set built from it. The nested SpecialWordsHolder is
 * a separate object initialized on its own first access, which is why IDENTIFIER_NAMES can use it
 * even though it is declared further down.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.TokenSet

object JSKeywordSets {
  @JvmField
  val JS_RESERVED_WORDS: TokenSet = TokenSet.create(
    JSTokenTypes.BREAK_KEYWORD,
    JSTokenTypes.CASE_KEYWORD,
    JSTokenTypes.CATCH_KEYWORD,
    JSTokenTypes.CONTINUE_KEYWORD,
    JSTokenTypes.DEBUGGER_KEYWORD,
    JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD,
    JSTokenTypes.DO_KEYWORD,
    JSTokenTypes.ELSE_KEYWORD,
    JSTokenTypes.FINALLY_KEYWORD,
    JSTokenTypes.FOR_KEYWORD,
    JSTokenTypes.FUNCTION_KEYWORD,
    JSTokenTypes.IF_KEYWORD,
    JSTokenTypes.IN_KEYWORD,
    JSTokenTypes.INSTANCEOF_KEYWORD,
    JSTokenTypes.NEW_KEYWORD,
    JSTokenTypes.RETURN_KEYWORD,
    JSTokenTypes.SWITCH_KEYWORD,
    JSTokenTypes.THIS_KEYWORD,
    JSTokenTypes.THROW_KEYWORD,
    JSTokenTypes.TRY_KEYWORD,
    JSTokenTypes.TYPEOF_KEYWORD,
    JSTokenTypes.VAR_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.WHILE_KEYWORD,
    JSTokenTypes.WITH_KEYWORD,
    JSTokenTypes.TRUE_KEYWORD,
    JSTokenTypes.FALSE_KEYWORD,
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.CLASS_KEYWORD,
    JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.EXPORT_KEYWORD,
    JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.SUPER_KEYWORD,
  )

  /**
   * These are kept apart from JS_RESERVED_WORDS because JS_IDENTIFIER_TOKENS_SET subtracts only
   * the reserved words, so LET_KEYWORD, for example, stays usable as a name there.
   */
  @JvmField
  val JS_STRICT_KEYWORDS: TokenSet = TokenSet.create(
    JSTokenTypes.IMPLEMENTS_KEYWORD,
    JSTokenTypes.INTERFACE_KEYWORD,
    JSTokenTypes.LET_KEYWORD,
    JSTokenTypes.PACKAGE_KEYWORD,
    JSTokenTypes.PRIVATE_KEYWORD,
    JSTokenTypes.PROTECTED_KEYWORD,
    JSTokenTypes.PUBLIC_KEYWORD,
    JSTokenTypes.STATIC_KEYWORD,
    JSTokenTypes.YIELD_KEYWORD,
    JSTokenTypes.AWAIT_KEYWORD,
  )

  @JvmField
  val JS_RESERVED_AND_STRICT_KEYWORDS: TokenSet = TokenSet.orSet(JS_RESERVED_WORDS, JS_STRICT_KEYWORDS)

  /**
   * This is an alias, not a copy: ES6_RESERVED_WORDS, TYPESCRIPT_RESERVED_WORDS and
   * JS_RESERVED_AND_STRICT_KEYWORDS are the same TokenSet instance.
   */
  @JvmField
  val ES6_RESERVED_WORDS: TokenSet = JS_RESERVED_AND_STRICT_KEYWORDS

  /**
   * NATIVE_KEYWORD is listed both here and in AS_SYNTACTIC_WORDS, and that overlap decides its
   * fate in AS_IDENTIFIER_TOKENS_SET.
   */
  @JvmField
  val AS_RESERVED_WORDS: TokenSet = TokenSet.create(
    JSTokenTypes.AS_KEYWORD,
    JSTokenTypes.BREAK_KEYWORD,
    JSTokenTypes.CASE_KEYWORD,
    JSTokenTypes.CATCH_KEYWORD,
    JSTokenTypes.CLASS_KEYWORD,
    JSTokenTypes.CONST_KEYWORD,
    JSTokenTypes.CONTINUE_KEYWORD,
    JSTokenTypes.DEFAULT_KEYWORD,
    JSTokenTypes.DELETE_KEYWORD,
    JSTokenTypes.DO_KEYWORD,
    JSTokenTypes.ELSE_KEYWORD,
    JSTokenTypes.EXTENDS_KEYWORD,
    JSTokenTypes.FALSE_KEYWORD,
    JSTokenTypes.FOR_KEYWORD,
    JSTokenTypes.FUNCTION_KEYWORD,
    JSTokenTypes.IF_KEYWORD,
    JSTokenTypes.IMPLEMENTS_KEYWORD,
    JSTokenTypes.IMPORT_KEYWORD,
    JSTokenTypes.IN_KEYWORD,
    JSTokenTypes.INSTANCEOF_KEYWORD,
    JSTokenTypes.INTERFACE_KEYWORD,
    JSTokenTypes.INTERNAL_KEYWORD,
    JSTokenTypes.IS_KEYWORD,
    JSTokenTypes.NATIVE_KEYWORD,
    JSTokenTypes.NEW_KEYWORD,
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.PACKAGE_KEYWORD,
    JSTokenTypes.PRIVATE_KEYWORD,
    JSTokenTypes.PROTECTED_KEYWORD,
    JSTokenTypes.PUBLIC_KEYWORD,
    JSTokenTypes.RETURN_KEYWORD,
    JSTokenTypes.SUPER_KEYWORD,
    JSTokenTypes.SWITCH_KEYWORD,
    JSTokenTypes.THIS_KEYWORD,
    JSTokenTypes.THROW_KEYWORD,
    JSTokenTypes.TRUE_KEYWORD,
    JSTokenTypes.TRY_KEYWORD,
    JSTokenTypes.TYPEOF_KEYWORD,
    JSTokenTypes.USE_KEYWORD,
    JSTokenTypes.VAR_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.WHILE_KEYWORD,
    JSTokenTypes.WITH_KEYWORD,
  )

  @JvmField
  val AS_SYNTACTIC_WORDS: TokenSet = TokenSet.create(
    JSTokenTypes.EACH_KEYWORD,
    JSTokenTypes.GET_KEYWORD,
    JSTokenTypes.SET_KEYWORD,
    JSTokenTypes.NAMESPACE_KEYWORD,
    JSTokenTypes.INCLUDE_KEYWORD,
    JSTokenTypes.DYNAMIC_KEYWORD,
    JSTokenTypes.FINAL_KEYWORD,
    JSTokenTypes.NATIVE_KEYWORD,
    JSTokenTypes.OVERRIDE_KEYWORD,
    JSTokenTypes.STATIC_KEYWORD,
    JSTokenTypes.BOOLEAN_KEYWORD,
    JSTokenTypes.DEBUGGER_KEYWORD,
    JSTokenTypes.ENUM_KEYWORD,
    JSTokenTypes.EXPORT_KEYWORD,
    JSTokenTypes.VIRTUAL_KEYWORD,
  )

  @JvmField
  val AS_KEYWORDS: TokenSet = TokenSet.orSet(AS_RESERVED_WORDS, AS_SYNTACTIC_WORDS)

  /**
   * This is the superset from which the identifier sets are carved by subtraction. It holds the
   * plain identifier tokens, the modifiers and every word set of every dialect, and a token listed
   * in several inputs counts once.
   */
  @JvmField
  val IDENTIFIER_NAMES: TokenSet = TokenSet.orSet(
    TokenSet.create(JSTokenTypes.IDENTIFIER, JSTokenTypes.PRIVATE_IDENTIFIER, JSTokenTypes.GWT_FIELD_OR_METHOD),
    JSTokenTypes.MODIFIERS,
    JS_RESERVED_WORDS,
    SpecialWordsHolder.JS_SPECIAL_WORDS,
    JS_STRICT_KEYWORDS,
    AS_RESERVED_WORDS,
    AS_SYNTACTIC_WORDS,
    SpecialWordsHolder.AS_SPECIAL_WORDS,
    SpecialWordsHolder.TYPESCRIPT_ONLY_SPECIAL_WORDS,
    ES6_RESERVED_WORDS,
    SpecialWordsHolder.ES6_SPECIAL_WORDS,
    SpecialWordsHolder.FLOW_SPECIAL_WORDS,
    SpecialWordsHolder.QML_SPECIAL_WORDS,
  )

  /**
   * Only JS reserved words are removed. For example, DEFAULT_KEYWORD is dropped even though
   * QML_SPECIAL_WORDS lists it, while AS_KEYWORD and the strict keywords remain.
   */
  @JvmField
  val JS_IDENTIFIER_TOKENS_SET: TokenSet = TokenSet.andNot(IDENTIFIER_NAMES, JS_RESERVED_WORDS)

  /**
   * ES6_IDENTIFIER_TOKENS_SET and TS_IDENTIFIERS_TOKENS_SET share this one instance, so changing
   * the JS identifier rules changes all three.
   */
  @JvmField
  val ES6_IDENTIFIER_TOKENS_SET: TokenSet = JS_IDENTIFIER_TOKENS_SET

  /**
   * The inner andNot leaves the AS reserved words that are not also syntactic words, and only
   * those are subtracted. BREAK_KEYWORD is reserved only, so it is removed; NATIVE_KEYWORD is in
   * both sets, so it drops out of the inner result and stays an identifier.
   */
  @JvmField
  val AS_IDENTIFIER_TOKENS_SET: TokenSet = TokenSet.andNot(IDENTIFIER_NAMES, TokenSet.andNot(AS_RESERVED_WORDS, AS_SYNTACTIC_WORDS))

  @JvmField
  val GWT_IDENTIFIER_TOKENS_SET: TokenSet = TokenSet.orSet(JS_IDENTIFIER_TOKENS_SET, TokenSet.create(JSTokenTypes.GWT_FIELD_OR_METHOD))

  @JvmField
  val TS_IDENTIFIERS_TOKENS_SET: TokenSet = JS_IDENTIFIER_TOKENS_SET

  @JvmField
  val NON_IDENTIFIER_PROPERTY_NAMES: TokenSet = TokenSet.create(JSTokenTypes.NUMERIC_LITERAL, JSTokenTypes.STRING_LITERAL)

  /**
   * Property names accept any identifier-like word plus numeric and string literals, so a name
   * such as a quoted string or a number qualifies as well as a keyword token.
   */
  @JvmField
  val PROPERTY_NAMES: TokenSet = TokenSet.orSet(IDENTIFIER_NAMES, NON_IDENTIFIER_PROPERTY_NAMES)

  @JvmField
  val MODULES: TokenSet = TokenSet.create(JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD)

  @JvmField
  val MODULES_AND_GLOBAL_KEYWORDS: TokenSet =
    TokenSet.create(JSTokenTypes.MODULE_KEYWORD, JSTokenTypes.NAMESPACE_KEYWORD, JSTokenTypes.GLOBAL_KEYWORD)

  @JvmField
  val TYPESCRIPT_RESERVED_WORDS: TokenSet = JS_RESERVED_AND_STRICT_KEYWORDS

  /**
   * VOID_KEYWORD and NULL_KEYWORD here are also in JS_RESERVED_WORDS, so membership in this set
   * says nothing about whether a token may be used as an identifier.
   */
  @JvmField
  val PRIMITIVE_TYPES: TokenSet = TokenSet.create(
    JSTokenTypes.INT_KEYWORD,
    JSTokenTypes.UINT_KEYWORD,
    JSTokenTypes.VOID_KEYWORD,
    JSTokenTypes.ANY_IDENTIFIER,
    JSTokenTypes.STRING_KEYWORD,
    JSTokenTypes.BOOLEAN_KEYWORD,
    JSTokenTypes.ANY_KEYWORD,
    JSTokenTypes.NUMBER_KEYWORD,
    JSTokenTypes.SYMBOL_KEYWORD,
    JSTokenTypes.BIGINT_KEYWORD,
    JSTokenTypes.NULL_KEYWORD,
    JSTokenTypes.UNDEFINED_KEYWORD,
    JSTokenTypes.NEVER_KEYWORD,
    JSTokenTypes.OBJECT_TYPE_KEYWORD,
    JSTokenTypes.UNKNOWN_KEYWORD,
    JSTokenTypes.INTRINSIC_KEYWORD
  )

  /**
   * Callers get the ActionScript rules. DEBUGGER_KEYWORD, for example, is accepted here because it
   * is an AS syntactic word, but JS_IDENTIFIER_TOKENS_SET rejects it as a JS reserved word.
   */
  @Deprecated("TODO Javascript and Actionscript sets are different")
  @JvmField
  val IDENTIFIER_TOKENS_SET: TokenSet = AS_IDENTIFIER_TOKENS_SET

  /**
   * All five sets feed IDENTIFIER_NAMES, and none is subtracted by the identifier sets, so each
   * word stays usable as a name unless it also appears in a subtracted reserved set.
   */
  object SpecialWordsHolder {
    @JvmField
    val JS_SPECIAL_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.UNDEFINED_KEYWORD,
      JSTokenTypes.EACH_KEYWORD,
      JSTokenTypes.GET_KEYWORD,
      JSTokenTypes.SET_KEYWORD
    )

    /**
     * AWAIT_KEYWORD and YIELD_KEYWORD also appear in JS_STRICT_KEYWORDS; the duplicates make no
     * difference to the unions that take both sets.
     */
    @JvmField
    val ES6_SPECIAL_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.FROM_KEYWORD,
      JSTokenTypes.OF_KEYWORD,
      JSTokenTypes.DECORATOR_KEYWORD,
      JSTokenTypes.ASYNC_KEYWORD,
      JSTokenTypes.AWAIT_KEYWORD,
      JSTokenTypes.YIELD_KEYWORD,
      JSTokenTypes.ASSERT_KEYWORD,
      JSTokenTypes.DEFER_KEYWORD,
      JSTokenTypes.SOURCE_KEYWORD,
      JSTokenTypes.ACCESSOR_KEYWORD,
      JSTokenTypes.USING_KEYWORD,
    )

    @JvmField
    val FLOW_SPECIAL_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.MIXED_KEYWORD,
      JSTokenTypes.MIXINS_KEYWORD,
      JSTokenTypes.OPAQUE_KEYWORD,
      JSTokenTypes.PROTO_KEYWORD
    )

    /**
     * DEFAULT_KEYWORD is also in JS_RESERVED_WORDS, so despite being listed here it is absent from
     * JS_IDENTIFIER_TOKENS_SET.
     */
    @JvmField
    val QML_SPECIAL_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.ALIAS_KEYWORD,
      JSTokenTypes.PROPERTY_KEYWORD,
      JSTokenTypes.READONLY_KEYWORD,
      JSTokenTypes.DEFAULT_KEYWORD,
      JSTokenTypes.SIGNAL_KEYWORD,
      JSTokenTypes.REAL_KEYWORD,
      JSTokenTypes.PRAGMA_KEYWORD,
      JSTokenTypes.SINGLETON_KEYWORD,
      JSTokenTypes.LIST_KEYWORD,
      JSTokenTypes.URL_KEYWORD,
      JSTokenTypes.BOOL_KEYWORD,
      JSTokenTypes.DOUBLE_KEYWORD,
      JSTokenTypes.ON_KEYWORD,
      JSTokenTypes.REQUIRED_KEYWORD,
      JSTokenTypes.COMPONENT_KEYWORD
    )

    /**
     * AS_KEYWORD is also an AS reserved word that is not a syntactic word, so it stays in
     * JS_IDENTIFIER_TOKENS_SET but is removed from AS_IDENTIFIER_TOKENS_SET. Several entries, such
     * as NUMBER_KEYWORD and STRING_KEYWORD, also appear in PRIMITIVE_TYPES.
     */
    @JvmField
    val TYPESCRIPT_ONLY_SPECIAL_WORDS: TokenSet = TokenSet.create(
      JSTokenTypes.MODULE_KEYWORD,
      JSTokenTypes.NAMESPACE_KEYWORD,
      JSTokenTypes.DECLARE_KEYWORD,
      JSTokenTypes.REQUIRE_KEYWORD,
      JSTokenTypes.NUMBER_KEYWORD,
      JSTokenTypes.BOOLEAN_KEYWORD,
      JSTokenTypes.STRING_KEYWORD,
      JSTokenTypes.ANY_KEYWORD,
      JSTokenTypes.TYPE_KEYWORD,
      JSTokenTypes.AS_KEYWORD,
      JSTokenTypes.SATISFIES_KEYWORD,
      JSTokenTypes.SYMBOL_KEYWORD,
      JSTokenTypes.BIGINT_KEYWORD,
      JSTokenTypes.ABSTRACT_KEYWORD,
      JSTokenTypes.READONLY_KEYWORD,
      JSTokenTypes.GLOBAL_KEYWORD,
      JSTokenTypes.NEVER_KEYWORD,
      JSTokenTypes.OBJECT_TYPE_KEYWORD,
      JSTokenTypes.KEYOF_KEYWORD,
      JSTokenTypes.AWAITED_KEYWORD,
      JSTokenTypes.INFER_KEYWORD,
      JSTokenTypes.UNKNOWN_KEYWORD,
      JSTokenTypes.ASSERTS_KEYWORD,
      JSTokenTypes.INTRINSIC_KEYWORD,
      JSTokenTypes.OUT_KEYWORD,
    )

    /**
     * INT_KEYWORD and UINT_KEYWORD also appear in PRIMITIVE_TYPES, and none of these three words
     * is in a subtracted reserved set, so all remain identifiers for every dialect.
     */
    @JvmField
    val AS_SPECIAL_WORDS: TokenSet = TokenSet.create(JSTokenTypes.INT_KEYWORD, JSTokenTypes.UINT_KEYWORD, JSTokenTypes.GOTO_KEYWORD)
  }
}
