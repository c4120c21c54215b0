/*
 * Declares the token types for JavaScript and the dialects that share its token stream, then
 * groups them into TokenSets that classify tokens by membership. Keywords are built as
 * JSKeywordElementType from their exact source text, and other tokens as JSElementType from a
 * debug name. Whitespace, bad characters and most XML tokens are reused from the platform's
 * TokenType and XmlTokenType rather than created anew. Each set is built from constants declared
 * above it, so a new token must be declared before any set that lists it. Sets overlap freely, and
 * one token can sit in several categories at once.
 */
package fleet.com.intellij.lang.javascript;

import fleet.com.intellij.psi.TokenType;
import fleet.com.intellij.psi.tree.IElementType;
import fleet.com.intellij.psi.tree.TokenSet;
import fleet.com.intellij.psi.xml.XmlTokenType;

public interface JSTokenTypes {
  /**
   * Each constant is one instance, created once when the interface initializes; the platform
   * compares element types by identity, so code must reuse these fields rather than build new
   * types with the same name.
   */
  IElementType IDENTIFIER = new JSElementType("IDENTIFIER");
  IElementType PRIVATE_IDENTIFIER = new JSElementType("PRIVATE_IDENTIFIER");
  IElementType ANY_IDENTIFIER = new JSElementType("ANY_IDENTIFIER");

  /**
   * An alias of the platform's whitespace type rather than a new JS type, so this token is the
   * very object TokenType.WHITE_SPACE.
   */
  IElementType WHITE_SPACE = TokenType.WHITE_SPACE;


  /**
   * Holds only WHITE_SPACE; COMMENTS_AND_WHITESPACES below unions it with the comment-like tokens,
   * so that set has exactly one whitespace type.
   */
  TokenSet PARSER_WHITE_SPACE_TOKENS = TokenSet.create(WHITE_SPACE);

  /**
   * Shared with the platform like WHITE_SPACE, so a bad character here is the same object as
   * TokenType.BAD_CHARACTER.
   */
  IElementType BAD_CHARACTER = TokenType.BAD_CHARACTER;
  IElementType END_OF_LINE_COMMENT = new JSElementType("END_OF_LINE_COMMENT");
  IElementType C_STYLE_COMMENT = new JSElementType("C_STYLE_COMMENT");
  IElementType XML_STYLE_COMMENT = new JSElementType("XML_STYLE_COMMENT");
  IElementType XML_STYLE_COMMENT_START = new JSElementType("XML_STYLE_COMMENT_START");
  IElementType XML_JS_TEXT = new JSElementType("XML_JS_TEXT");
  /**
   * A one-element set wrapping XML_JS_TEXT, for APIs that take a TokenSet rather than a single
   * type.
   */
  TokenSet XML_JS_TEXT_SET = TokenSet.create(XML_JS_TEXT);
  /**
   * XML_LBRACE and XML_RBRACE are distinct from LBRACE and RBRACE; the LBRACES and RBRACES sets at
   * the end pair each with its plain counterpart.
   */
  IElementType XML_LBRACE = new JSElementType("XML_LBRACE");
  IElementType XML_RBRACE = new JSElementType("XML_RBRACE");

  // JS keywords
  IElementType BREAK_KEYWORD = new JSKeywordElementType("break");
  /**
   * Keyword types take the keyword's exact source text instead of a debug name; the grouping
   * comments in this block are labels only, and every keyword is an ordinary constant of the one
   * interface.
   */
  IElementType CASE_KEYWORD = new JSKeywordElementType("case");
  IElementType CATCH_KEYWORD = new JSKeywordElementType("catch");
  IElementType CONST_KEYWORD = new JSKeywordElementType("const");
  IElementType CONTINUE_KEYWORD = new JSKeywordElementType("continue");
  IElementType DEBUGGER_KEYWORD = new JSKeywordElementType("debugger");
  IElementType DELETE_KEYWORD = new JSKeywordElementType("delete");
  IElementType DEFAULT_KEYWORD = new JSKeywordElementType("default");
  IElementType DO_KEYWORD = new JSKeywordElementType("do");
  IElementType ELSE_KEYWORD = new JSKeywordElementType("else");
  IElementType FINALLY_KEYWORD = new JSKeywordElementType("finally");
  IElementType FOR_KEYWORD = new JSKeywordElementType("for");
  IElementType FUNCTION_KEYWORD = new JSKeywordElementType("function");
  IElementType IF_KEYWORD = new JSKeywordElementType("if");
  /**
   * IN_KEYWORD sits in RELATIONAL_OPERATIONS, MODIFIERS and TYPE_PARAMETER_MODIFIERS at once, so
   * finding it in one of those sets does not tell which role it plays.
   */
  IElementType IN_KEYWORD = new JSKeywordElementType("in");
  IElementType OUT_KEYWORD = new JSKeywordElementType("out");
  /**
   * Counts as relational, and through that set also as a boolean-result operation.
   */
  IElementType INSTANCEOF_KEYWORD = new JSKeywordElementType("instanceof");
  IElementType OF_KEYWORD = new JSKeywordElementType("of");
  IElementType NEW_KEYWORD = new JSKeywordElementType("new");
  IElementType RETURN_KEYWORD = new JSKeywordElementType("return");
  IElementType SWITCH_KEYWORD = new JSKeywordElementType("switch");
  IElementType THIS_KEYWORD = new JSKeywordElementType("this");
  IElementType THROW_KEYWORD = new JSKeywordElementType("throw");
  IElementType TRY_KEYWORD = new JSKeywordElementType("try");
  IElementType TYPEOF_KEYWORD = new JSKeywordElementType("typeof");
  IElementType VAR_KEYWORD = new JSKeywordElementType("var");
  IElementType VOID_KEYWORD = new JSKeywordElementType("void");
  IElementType WHILE_KEYWORD = new JSKeywordElementType("while");
  IElementType WITH_KEYWORD = new JSKeywordElementType("with");

  // ECMA Script keywords
  IElementType PACKAGE_KEYWORD = new JSKeywordElementType("package");
  IElementType IMPORT_KEYWORD = new JSKeywordElementType("import");
  IElementType CLASS_KEYWORD = new JSKeywordElementType("class");
  IElementType DECORATOR_KEYWORD = new JSKeywordElementType("decorator");

  // AS keywords
  IElementType INTERFACE_KEYWORD = new JSKeywordElementType("interface");
  IElementType PUBLIC_KEYWORD = new JSKeywordElementType("public");
  IElementType STATIC_KEYWORD = new JSKeywordElementType("static");
  IElementType INTERNAL_KEYWORD = new JSKeywordElementType("internal");
  IElementType FINAL_KEYWORD = new JSKeywordElementType("final");
  IElementType DYNAMIC_KEYWORD = new JSKeywordElementType("dynamic");
  IElementType NATIVE_KEYWORD = new JSKeywordElementType("native");
  IElementType VIRTUAL_KEYWORD = new JSKeywordElementType("virtual");

  /**
   * Listed in UNARY_OPERATIONS with typeof, void and delete, so it is classed with the prefix
   * operator keywords.
   */
  IElementType AWAIT_KEYWORD = new JSKeywordElementType("await");

  // TypeScript
  IElementType ENUM_KEYWORD = new JSKeywordElementType("enum");
  IElementType TYPE_KEYWORD = new JSKeywordElementType("type");
  IElementType EXPORT_KEYWORD = new JSKeywordElementType("export");
  IElementType MODULE_KEYWORD = new JSKeywordElementType("module");
  IElementType GLOBAL_KEYWORD = new JSKeywordElementType("global");
  IElementType DECLARE_KEYWORD = new JSKeywordElementType("declare");
  IElementType REQUIRE_KEYWORD = new JSKeywordElementType("require");

  IElementType NUMBER_KEYWORD = new JSKeywordElementType("number");
  IElementType STRING_KEYWORD = new JSKeywordElementType("string");
  IElementType BOOLEAN_KEYWORD = new JSKeywordElementType("boolean");
  IElementType ANY_KEYWORD = new JSKeywordElementType("any");
  IElementType SYMBOL_KEYWORD = new JSKeywordElementType("symbol");
  IElementType BIGINT_KEYWORD = new JSKeywordElementType("bigint");

  IElementType FROM_KEYWORD = new JSKeywordElementType("from");

  IElementType ABSTRACT_KEYWORD = new JSKeywordElementType("abstract");
  IElementType READONLY_KEYWORD = new JSKeywordElementType("readonly");

  IElementType NEVER_KEYWORD = new JSKeywordElementType("never");

  IElementType UNKNOWN_KEYWORD = new JSKeywordElementType("unknown");

  IElementType OBJECT_TYPE_KEYWORD = new JSKeywordElementType("object");
  IElementType KEYOF_KEYWORD = new JSKeywordElementType("keyof");

  IElementType INFER_KEYWORD = new JSKeywordElementType("infer");

  IElementType AWAITED_KEYWORD = new JSKeywordElementType("awaited");

  IElementType INTRINSIC_KEYWORD = new JSKeywordElementType("intrinsic");

  IElementType NAMESPACE_KEYWORD = new JSKeywordElementType("namespace");

  IElementType EXTENDS_KEYWORD = new JSKeywordElementType("extends");
  IElementType IMPLEMENTS_KEYWORD = new JSKeywordElementType("implements");

  IElementType USE_KEYWORD = new JSKeywordElementType("use");
  IElementType PRIVATE_KEYWORD = new JSKeywordElementType("private");
  IElementType PROTECTED_KEYWORD = new JSKeywordElementType("protected");

  IElementType ACCESSOR_KEYWORD = new JSKeywordElementType("accessor");

  IElementType OVERRIDE_KEYWORD = new JSKeywordElementType("override");
  IElementType SUPER_KEYWORD = new JSKeywordElementType("super");
  IElementType INCLUDE_KEYWORD = new JSKeywordElementType("include");
  /**
   * IS_KEYWORD is added by hand to OPERATIONS and BOOLEAN_RESULT_OPERATIONS, since it is in
   * neither the relational nor the equality set.
   */
  IElementType IS_KEYWORD = new JSKeywordElementType("is");
  IElementType ASSERT_KEYWORD = new JSKeywordElementType("assert");
  IElementType DEFER_KEYWORD = new JSKeywordElementType("defer");
  IElementType SOURCE_KEYWORD = new JSKeywordElementType("source");

  IElementType ASSERTS_KEYWORD = new JSKeywordElementType("asserts");

  /**
   * AS_KEYWORD is added by hand to OPERATIONS; SATISFIES_KEYWORD, declared next, is in no set of
   * this interface.
   */
  IElementType AS_KEYWORD = new JSKeywordElementType("as");
  IElementType SATISFIES_KEYWORD = new JSKeywordElementType("satisfies");

  /**
   * GET_KEYWORD and SET_KEYWORD form the GET_SET set below.
   */
  IElementType GET_KEYWORD = new JSKeywordElementType("get");
  IElementType SET_KEYWORD = new JSKeywordElementType("set");
  IElementType EACH_KEYWORD = new JSKeywordElementType("each");
  IElementType INT_KEYWORD = new JSKeywordElementType("int");
  IElementType UINT_KEYWORD = new JSKeywordElementType("uint");
  IElementType ASYNC_KEYWORD = new JSKeywordElementType("async");

  // Flow
  IElementType MIXED_KEYWORD = new JSKeywordElementType("mixed");
  IElementType GOTO_KEYWORD = new JSKeywordElementType("goto");

  /**
   * The one member VAR_MODIFIERS adds over VAR_MODIFIERS_WITHOUT_USING.
   */
  IElementType USING_KEYWORD = new JSKeywordElementType("using");


  // mixins
  IElementType MIXINS_KEYWORD = new JSKeywordElementType("mixins");
  IElementType OPAQUE_KEYWORD = new JSKeywordElementType("opaque");

  // qml
  // prototype
  IElementType PROTO_KEYWORD = new JSKeywordElementType("proto");
  IElementType ALIAS_KEYWORD = new JSKeywordElementType("alias");
  // property declaration
  IElementType PROPERTY_KEYWORD = new JSKeywordElementType("property");
  // signal
  IElementType SIGNAL_KEYWORD = new JSKeywordElementType("signal");
  // data types
  IElementType REAL_KEYWORD = new JSKeywordElementType("real");
  // required
  IElementType REQUIRED_KEYWORD = new JSKeywordElementType("required");
  // pragma
  IElementType PRAGMA_KEYWORD = new JSKeywordElementType("pragma");
  // singleton
  IElementType SINGLETON_KEYWORD = new JSKeywordElementType("Singleton");

  // QML data types
  IElementType LIST_KEYWORD = new JSKeywordElementType("list");
  IElementType URL_KEYWORD = new JSKeywordElementType("url");

  IElementType BOOL_KEYWORD = new JSKeywordElementType("bool");
  IElementType DOUBLE_KEYWORD = new JSKeywordElementType("double");

  IElementType ON_KEYWORD = new JSKeywordElementType("on");

  IElementType COMPONENT_KEYWORD = new JSKeywordElementType("component");

  // XML
  IElementType XML_START_TAG_START = XmlTokenType.XML_START_TAG_START;
  /**
   * Only these two XML tokens are new JS types; the other XML fields here alias XmlTokenType
   * constants, so they are the same objects as the platform's XML token types.
   */
  IElementType XML_START_TAG_LIST = new JSElementType("XML_TAG__LIST_START");
  IElementType XML_END_TAG_LIST = new JSElementType("XML_TAG__LIST_END");
  IElementType XML_END_TAG_START = XmlTokenType.XML_END_TAG_START;
  IElementType XML_EMPTY_TAG_END = XmlTokenType.XML_EMPTY_ELEMENT_END;
  IElementType XML_NAME = XmlTokenType.XML_NAME;
  IElementType XML_TAG_NAME = XmlTokenType.XML_TAG_NAME;
  IElementType XML_ATTR_EQUAL = XmlTokenType.XML_EQ;
  IElementType XML_TAG_END = XmlTokenType.XML_TAG_END;
  IElementType XML_ATTR_VALUE = XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN;
  IElementType XML_ATTR_VALUE_START = XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER;
  IElementType XML_ATTR_VALUE_END = XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER;
  IElementType XML_TAG_CONTENT = XmlTokenType.XML_DATA_CHARACTERS;

  IElementType XML_ENTITY_REF = XmlTokenType.XML_ENTITY_REF_TOKEN;

  /**
   * Aliases the XML tag whitespace type; it is listed in COMMENTS, not in
   * PARSER_WHITE_SPACE_TOKENS, so it is grouped with comments.
   */
  IElementType XML_TAG_WHITE_SPACE = XmlTokenType.TAG_WHITE_SPACE;
  /**
   * Also placed in COMMENTS, so it is grouped with comment tokens.
   */
  IElementType JSP_TEXT = new JSElementType("JSP_TEXT");

  IElementType YIELD_KEYWORD = new JSKeywordElementType("yield");
  IElementType LET_KEYWORD = new JSKeywordElementType("let");

  // Literals
  IElementType TRUE_KEYWORD = new JSKeywordElementType("true");
  IElementType FALSE_KEYWORD = new JSKeywordElementType("false");
  /**
   * NULL_KEYWORD and UNDEFINED_KEYWORD belong to no literal set here, while TRUE_KEYWORD and
   * FALSE_KEYWORD form BOOLEAN_LITERALS.
   */
  IElementType NULL_KEYWORD = new JSKeywordElementType("null");
  IElementType UNDEFINED_KEYWORD = new JSKeywordElementType("undefined");
  IElementType NUMERIC_LITERAL = new JSElementType("NUMERIC_LITERAL"); //A literal number, hexadecimal, octal or exponential value
  IElementType STRING_LITERAL = new JSElementType("STRING_LITERAL");
  /**
   * STRING_LITERAL_PART and STRING_TEMPLATE_PART are in neither STRING_LITERALS nor LITERALS;
   * those sets list only STRING_LITERAL and SINGLE_QUOTE_STRING_LITERAL among string types.
   */
  IElementType STRING_LITERAL_PART = new JSElementType("STRING_LITERAL_PART");
  IElementType SINGLE_QUOTE_STRING_LITERAL = new JSElementType("SINGLE_QUOTE_STRING_LITERAL");
  IElementType REGEXP_LITERAL = new JSElementType("REGEXP_LITERAL");

  IElementType STRING_TEMPLATE_PART = new JSElementType("STRING_TEMPLATE_PART");

  IElementType LBRACE = new JSElementType("LBRACE");
  IElementType RBRACE = new JSElementType("RBRACE");
  IElementType LPAR = new JSElementType("LPAR");
  IElementType RPAR = new JSElementType("RPAR");
  IElementType LBRACKET = new JSElementType("LBRACKET");
  IElementType RBRACKET = new JSElementType("RBRACKET");


  IElementType DOT = new JSElementType("DOT");
  IElementType ELVIS = new JSElementType("ELVIS");
  IElementType SEMICOLON = new JSElementType("SEMICOLON");
  IElementType COMMA = new JSElementType("COMMA");
  IElementType LBRACE_OR = new JSElementType("LBRACE_OR");
  IElementType OR_RBRACE = new JSElementType("OR_RBRACE");
  IElementType LT = new JSElementType("LT");
  IElementType GT = new JSElementType("GT");
  IElementType LE = new JSElementType("LE");
  IElementType GE = new JSElementType("GE");

  IElementType EQEQ = new JSElementType("EQEQ");
  IElementType NE = new JSElementType("NE");
  IElementType EQEQEQ = new JSElementType("EQEQEQ");
  IElementType NEQEQ = new JSElementType("NEQEQ");

  /**
   * PLUS sits in ASSOC_OPERATIONS, ADDITIVE_OPERATIONS and UNARY_OPERATIONS, and so in
   * ARITHMETIC_OPERATIONS and OPERATIONS too; MINUS has all of these but the associative one.
   */
  IElementType PLUS = new JSElementType("PLUS");
  IElementType MINUS = new JSElementType("MINUS");
  IElementType MULT = new JSElementType("MULT");
  /**
   * MULTMULT is in none of the arithmetic subsets, so ARITHMETIC_OPERATIONS and OPERATIONS each
   * add it by hand.
   */
  IElementType MULTMULT = new JSElementType("MULTMULT");
  IElementType PERC = new JSElementType("PERC");
  IElementType PLUSPLUS = new JSElementType("PLUSPLUS");
  IElementType MINUSMINUS = new JSElementType("MINUSMINUS");
  IElementType LTLT = new JSElementType("LTLT");
  IElementType GTGT = new JSElementType("GTGT");
  IElementType GTGTGT = new JSElementType("GTGTGT");
  IElementType AND = new JSElementType("AND");
  IElementType OR = new JSElementType("OR");
  IElementType XOR = new JSElementType("XOR");
  IElementType EXCL = new JSElementType("EXCL");
  IElementType TILDE = new JSElementType("TILDE");

  IElementType ANDAND = new JSElementType("ANDAND");
  IElementType AND_AND_EQ = new JSElementType("AND_AND_EQ");
  IElementType OROR = new JSElementType("OROR");
  IElementType OR_OR_EQ = new JSElementType("OR_OR_EQ");

  IElementType QUEST = new JSElementType("QUEST");
  IElementType QUEST_QUEST = new JSElementType("QUEST_QUEST");
  IElementType QUEST_QUEST_EQ = new JSElementType("QUEST_QUEST_EQ");

  IElementType COLON = new JSElementType("COLON");
  /**
   * The only token built as JSEqualElementType, and with no name argument; it is the single plain
   * assignment in ASSIGNMENT_OPERATIONS.
   */
  IElementType EQ = new JSEqualElementType();
  IElementType PLUSEQ = new JSElementType("PLUSEQ");
  IElementType MINUSEQ = new JSElementType("MINUSEQ");
  IElementType MULTEQ = new JSElementType("MULTEQ");
  IElementType MULTMULTEQ = new JSElementType("MULTMULTEQ");
  IElementType PERCEQ = new JSElementType("PERCEQ");
  IElementType LTLTEQ = new JSElementType("LTLTEQ");
  IElementType GTGTEQ = new JSElementType("GTGTEQ");
  IElementType GTGTGTEQ = new JSElementType("GTGTGTEQ");
  IElementType ANDEQ = new JSElementType("ANDEQ");
  IElementType OREQ = new JSElementType("OREQ");
  IElementType XOREQ = new JSElementType("XOREQ");

  /**
   * DIV counts as multiplicative, while DIVEQ sits with the other compound assignments.
   */
  IElementType DIV = new JSElementType("DIV");
  IElementType DIVEQ = new JSElementType("DIVEQ");

  IElementType BACKQUOTE = new JSElementType("BACKQUOTE");
  IElementType DOLLAR = new JSElementType("DOLLAR");

  IElementType EQGT = new JSElementType("EQGT");
  IElementType MINUSGT = new JSElementType("MINUSGT");
  IElementType SHARP = new JSElementType("SHARP");

  IElementType PIPE = new JSElementType("PIPE");

  IElementType COLON_COLON = new JSElementType("COLON_COLON");

  IElementType GWT_FIELD_OR_METHOD = new JSElementType("GWT_FIELD_OR_METHOD");

  IElementType DOT_DOT = new JSElementType("DOT_DOT");
  IElementType DOT_DOT_DOT = new JSElementType("DOT_DOT_DOT");

  IElementType GENERIC_SIGNATURE_START = new JSElementType("GENERIC_SIGNATURE_START");

  IElementType AT = new JSElementType("AT");

  IElementType CDATA_START = new JSElementType("CDATA_START");
  IElementType CDATA_END = new JSElementType("CDATA_END");

  IElementType HEREDOC_BOUND = new JSElementType("HEREDOC_BOUND");
  IElementType HEREDOC_BODY = new JSElementType("HEREDOC_BODY");


  /**
   * Mixes arithmetic, bitwise and logical operators; PLUS and MULT here also appear in the
   * additive and multiplicative sets, and the unions built from them hold each token once.
   */
  TokenSet ASSOC_OPERATIONS = TokenSet.create(PLUS, MULT, AND, OR, XOR, OROR, ANDAND);

  TokenSet EQUALITY_OPERATIONS = TokenSet.create(EQEQ, NE, EQEQEQ, NEQEQ);

  /**
   * The keyword operators instanceof and in share this set with LT, GT, LE and GE.
   */
  TokenSet RELATIONAL_OPERATIONS = TokenSet.create(LT, GT, LE, GE, INSTANCEOF_KEYWORD, IN_KEYWORD);
  TokenSet ADDITIVE_OPERATIONS = TokenSet.create(PLUS, MINUS);

  TokenSet MULTIPLICATIVE_OPERATIONS = TokenSet.create(MULT, DIV, PERC);

  TokenSet SHIFT_OPERATIONS = TokenSet.create(LTLT, GTGT, GTGTGT);

  /**
   * Mixes punctuation and keyword prefix operators; PLUS and MINUS are also additive, so
   * membership here does not show that a token is unary where it occurs.
   */
  TokenSet UNARY_OPERATIONS = TokenSet.create(PLUS, MINUS, PLUSPLUS, MINUSMINUS, TILDE, EXCL, TYPEOF_KEYWORD,
                                              VOID_KEYWORD, DELETE_KEYWORD, AWAIT_KEYWORD);

  /**
   * Fifteen compound forms; EQ is left out, so each token in this set joins assignment with
   * another operator.
   */
  TokenSet ASSIGNMENT_MODIFYING_OPERATIONS =
    TokenSet.create(PLUSEQ, MINUSEQ, MULTEQ, PERCEQ, LTLTEQ, GTGTEQ, GTGTGTEQ, ANDEQ, OREQ, XOREQ, DIVEQ, OR_OR_EQ, AND_AND_EQ,
                    MULTMULTEQ, QUEST_QUEST_EQ);


  /**
   * Adds EQ to the fifteen compound forms, giving sixteen members.
   */
  TokenSet ASSIGNMENT_OPERATIONS = TokenSet.orSet(TokenSet.create(EQ), ASSIGNMENT_MODIFYING_OPERATIONS);

  /**
   * A union of every operator set above plus eight tokens named directly: QUEST, COLON, COMMA,
   * IS_KEYWORD, AS_KEYWORD, PIPE, MULTMULT and QUEST_QUEST. For example ANDAND arrives through
   * ASSOC_OPERATIONS and GTGTGT through SHIFT_OPERATIONS.
   */
  TokenSet OPERATIONS = TokenSet.orSet(ASSOC_OPERATIONS, EQUALITY_OPERATIONS, RELATIONAL_OPERATIONS,
                                       ADDITIVE_OPERATIONS,
                                       MULTIPLICATIVE_OPERATIONS, SHIFT_OPERATIONS, UNARY_OPERATIONS,
                                       ASSIGNMENT_OPERATIONS, TokenSet.create(QUEST, COLON, COMMA, IS_KEYWORD, AS_KEYWORD, PIPE, MULTMULT, QUEST_QUEST));

  /**
   * Holds PLUS, MINUS, MULT, DIV, PERC, the three shifts and MULTMULT; AND, OR and XOR stay out
   * even though they sit in ASSOC_OPERATIONS.
   */
  TokenSet ARITHMETIC_OPERATIONS = TokenSet.orSet(ADDITIVE_OPERATIONS, MULTIPLICATIVE_OPERATIONS, SHIFT_OPERATIONS,
                                                  TokenSet.create(MULTMULT));

  /**
   * Takes in instanceof and in through RELATIONAL_OPERATIONS, plus IS_KEYWORD, but not ANDAND,
   * OROR or EXCL.
   */
  TokenSet BOOLEAN_RESULT_OPERATIONS = TokenSet.orSet(RELATIONAL_OPERATIONS, EQUALITY_OPERATIONS, TokenSet.create(IS_KEYWORD));

  /**
   * Besides real comment types this lists the CDATA markers, XML tag whitespace and JSP_TEXT, so
   * code that skips this set skips those tokens too. DOC_COMMENT comes from JSElementTypes, so
   * building this field reads that interface.
   */
  TokenSet COMMENTS = TokenSet.create(
    END_OF_LINE_COMMENT, JSElementTypes.DOC_COMMENT, C_STYLE_COMMENT, XML_STYLE_COMMENT, CDATA_START, CDATA_END,
    XML_STYLE_COMMENT_START, XML_TAG_WHITE_SPACE, JSP_TEXT
  );
  TokenSet END_OF_LINE_COMMENTS = TokenSet.create(END_OF_LINE_COMMENT);
  /**
   * Comment-like tokens plus the single parser whitespace type.
   */
  TokenSet COMMENTS_AND_WHITESPACES = TokenSet.orSet(COMMENTS, PARSER_WHITE_SPACE_TOKENS);

  /**
   * Seventeen keywords, among them IN_KEYWORD and OUT_KEYWORD; CONST_KEYWORD is missing here but
   * present in TYPE_PARAMETER_MODIFIERS.
   */
  TokenSet MODIFIERS = TokenSet.create(PUBLIC_KEYWORD, STATIC_KEYWORD, OVERRIDE_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD,
                                       INTERNAL_KEYWORD, DYNAMIC_KEYWORD, FINAL_KEYWORD, NATIVE_KEYWORD, ASYNC_KEYWORD,
                                       VIRTUAL_KEYWORD, EXPORT_KEYWORD, DECLARE_KEYWORD, ABSTRACT_KEYWORD, READONLY_KEYWORD,
                                       IN_KEYWORD, OUT_KEYWORD);
  /**
   * A subset of MODIFIERS holding only the four visibility keywords.
   */
  TokenSet ACCESS_MODIFIERS = TokenSet.create(PUBLIC_KEYWORD, PROTECTED_KEYWORD, PRIVATE_KEYWORD, INTERNAL_KEYWORD);
  TokenSet TYPE_PARAMETER_MODIFIERS = TokenSet.create(CONST_KEYWORD, IN_KEYWORD, OUT_KEYWORD);
  /**
   * Holds var, let and const; VAR_MODIFIERS below adds USING_KEYWORD, so code that must not accept
   * using tests this narrower set.
   */
  TokenSet VAR_MODIFIERS_WITHOUT_USING = TokenSet.create(VAR_KEYWORD, LET_KEYWORD, CONST_KEYWORD);
  TokenSet VAR_MODIFIERS = TokenSet.orSet(VAR_MODIFIERS_WITHOUT_USING, TokenSet.create(USING_KEYWORD));

  TokenSet STRING_LITERALS = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL);
  TokenSet BOOLEAN_LITERALS = TokenSet.create(TRUE_KEYWORD, FALSE_KEYWORD);
  /**
   * Covers the two string forms, numbers and regular expressions; true, false, null and undefined
   * stay out, and only the first two have their own set, BOOLEAN_LITERALS.
   */
  TokenSet LITERALS = TokenSet.create(STRING_LITERAL, SINGLE_QUOTE_STRING_LITERAL, NUMERIC_LITERAL, REGEXP_LITERAL);
  /**
   * EQGT and MINUSGT both count as arrows.
   */
  TokenSet ARROWS = TokenSet.create(EQGT, MINUSGT);
  TokenSet GET_SET = TokenSet.create(GET_KEYWORD, SET_KEYWORD);

  /**
   * Pairs each plain brace with its XML counterpart, so one membership test accepts either form.
   */
  TokenSet LBRACES = TokenSet.create(LBRACE, XML_LBRACE);
  TokenSet RBRACES = TokenSet.create(RBRACE, XML_RBRACE);
}
