/*
 * Creates the single shared element types for JavaScript tree nodes and groups them into TokenSets
 * that other code tests membership against. Most types come from a private factory that builds a
 * JSElementType named after its argument. The embedded content types are instead bound to a
 * dialect option holder and a name prefix. Kotlin initializes the object's properties in textual
 * order, so every TokenSet must come after the fields it lists, or it would capture null. Several
 * sets also pull in types from BasicTypeScriptElementTypes, getFlowJSElementTypes() and
 * JSTokenTypes while this object initializes.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.lang.javascript.flow.getFlowJSElementTypes
import fleet.com.intellij.lang.javascript.types.JSBlockStatementElementType
import fleet.com.intellij.lang.javascript.types.JSEmbeddedContentElementType
import fleet.com.intellij.lang.javascript.types.JSFunctionPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSPropertyElementType
import fleet.com.intellij.lang.javascript.types.JSWhiteSpaceTokenType
import fleet.com.intellij.lang.javascript.types.TypeScriptEmbeddedContentElementType
import fleet.com.intellij.lang.typescript.BasicTypeScriptElementTypes
import fleet.com.intellij.psi.tree.TokenSet
import fleet.com.intellij.psi.xml.XmlTokenType
import kotlin.jvm.JvmField

/**
 * Built on first access, and its two properties read JSElementTypes, which forces that object to
 * initialize if it has not already.
 */
val jsElementTypes: JSElementTypeList by lazy {
  object : JSElementTypeList {
    override val callSignature: IElementType = JSElementTypes.CALL_SIGNATURE
    override val functionSignature: IElementType = JSElementTypes.FUNCTION_SIGNATURE
  }
}

object JSElementTypes {
  /**
   * Each call builds a new JSElementType with no caching, so two calls with the same name give two
   * distinct types. Each field therefore holds the one instance created at initialization, and
   * code must compare against the field, not against a freshly made type.
   */
  private val factory: FFactory = object : FFactory {
    override fun getElementType(name: String): IElementType {
      return JSElementType(name)
    }
  }

  /**
   * The factory argument becomes the debug name, so this prints as "JS:FUNCTION_DECLARATION"
   * through JSElementType.toString.
   */
  @JvmField
  val FUNCTION_DECLARATION: IElementType = factory.getElementType("FUNCTION_DECLARATION")

  @JvmField
  val PARAMETER_LIST: IElementType = factory.getElementType("PARAMETER_LIST")

  @JvmField
  val FORMAL_PARAMETER: IElementType = factory.getElementType("FORMAL_PARAMETER")

  @JvmField
  val VARIABLE: IElementType = factory.getElementType("VARIABLE")

  @JvmField
  val ATTRIBUTE: IElementType = factory.getElementType("ATTRIBUTE")

  @JvmField
  val ATTRIBUTE_NAME_VALUE_PAIR: IElementType = factory.getElementType("ATTRIBUTE_NAME_VALUE_PAIR")

  @JvmField
  val ATTRIBUTE_LIST: IElementType = factory.getElementType("ATTRIBUTE_LIST")

  @JvmField
  val PACKAGE_STATEMENT: IElementType = factory.getElementType("PACKAGE_STATEMENT")

  @JvmField
  val IMPORT_STATEMENT: IElementType = factory.getElementType("IMPORT_STATEMENT")

  @JvmField
  val EXTENDS_LIST: IElementType = factory.getElementType("EXTENDS_LIST")

  @JvmField
  val EXTENDS_LIST_MEMBER: IElementType = factory.getElementType("EXTENDS_LIST_MEMBER")

  @JvmField
  val ES6_EXTENDS_LIST: IElementType = factory.getElementType("ES6_EXTENDS_LIST")

  @JvmField
  val IMPLEMENTS_LIST: IElementType = factory.getElementType("IMPLEMENTS_LIST")

  @JvmField
  val TYPESCRIPT_CLASS: IElementType = factory.getElementType("TYPESCRIPT_CLASS")

  @JvmField
  val TYPESCRIPT_CLASS_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_CLASS_EXPRESSION")

  @JvmField
  val TYPESCRIPT_INTERFACE: IElementType = factory.getElementType("TYPESCRIPT_INTERFACE")

  @JvmField
  val TYPESCRIPT_ENUM: IElementType = factory.getElementType("TYPESCRIPT_ENUM")

  @JvmField
  val TYPESCRIPT_TYPE_ALIAS: IElementType = factory.getElementType("TYPESCRIPT_TYPE_ALIAS")

  @JvmField
  val TYPESCRIPT_MODULE: IElementType = factory.getElementType("TYPESCRIPT_MODULE")

  @JvmField
  val CALL_SIGNATURE: IElementType = factory.getElementType("CALL_SIGNATURE")

  @JvmField
  val FUNCTION_SIGNATURE: IElementType = factory.getElementType("FUNCTION_SIGNATURE")

  @JvmField
  val TYPESCRIPT_FUNCTION: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION")

  @JvmField
  val TYPESCRIPT_FUNCTION_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION_EXPRESSION")

  @JvmField
  val TYPESCRIPT_FUNCTION_PROPERTY: IElementType = factory.getElementType("TYPESCRIPT_FUNCTION_PROPERTY")

  @JvmField
  val ES6_DECORATOR: IElementType = factory.getElementType("ES6_DECORATOR")

  @JvmField
  val TYPESCRIPT_NEW_EXPRESSION: IElementType = factory.getElementType("TYPESCRIPT_NEW_EXPRESSION")

  @JvmField
  val VAR_STATEMENT: IElementType = factory.getElementType("VAR_STATEMENT")

  @JvmField
  val FUNCTION_EXPRESSION: IElementType = factory.getElementType("FUNCTION_EXPRESSION")

  @JvmField
  val PROPERTY: IElementType = factory.getElementType("PROPERTY")

  @JvmField
  val DEFINITION_EXPRESSION: IElementType = factory.getElementType("DEFINITION_EXPRESSION")

  @JvmField
  val LITERAL_EXPRESSION: IElementType = factory.getElementType("LITERAL_EXPRESSION")

  @JvmField
  val STRING_TEMPLATE_EXPRESSION: IElementType = factory.getElementType("STRING_TEMPLATE_EXPRESSION")

  @JvmField
  val DOC_COMMENT: IElementType = factory.getElementType("DOC_COMMENT")

  @JvmField
  val CALL_EXPRESSION: IElementType = factory.getElementType("CALL_EXPRESSION")

  @JvmField
  val NEW_EXPRESSION: IElementType = factory.getElementType("NEW_EXPRESSION")

  /**
   * The debug name is "OBJECT_LITERAL" rather than the field name, so it prints as
   * "JS:OBJECT_LITERAL".
   */
  @JvmField
  val OBJECT_LITERAL_EXPRESSION: IElementType = factory.getElementType("OBJECT_LITERAL")

  /**
   * Debug name "ARRAY_LITERAL", shorter than the field name.
   */
  @JvmField
  val ARRAY_LITERAL_EXPRESSION: IElementType = factory.getElementType("ARRAY_LITERAL")

  @JvmField
  val ASSIGNMENT_EXPRESSION: IElementType = factory.getElementType("ASSIGNMENT_EXPRESSION")

  @JvmField
  val RETURN_STATEMENT: IElementType = factory.getElementType("RETURN_STATEMENT")

  @JvmField
  val DESTRUCTURING_ELEMENT: IElementType = factory.getElementType("DESTRUCTURING_ELEMENT")

  @JvmField
  val DESTRUCTURING_OBJECT: IElementType = factory.getElementType("DESTRUCTURING_OBJECT")

  @JvmField
  val DESTRUCTURING_ARRAY: IElementType = factory.getElementType("DESTRUCTURING_ARRAY")

  @JvmField
  val DESTRUCTURING_ARRAY_REST: IElementType = factory.getElementType("DESTRUCTURING_ARRAY_REST")

  @JvmField
  val DESTRUCTURING_PROPERTY: IElementType = factory.getElementType("DESTRUCTURING_PROPERTY")

  @JvmField
  val DESTRUCTURING_SHORTHANDED_PROPERTY: IElementType = factory.getElementType("DESTRUCTURING_SHORTHANDED_PROPERTY")

  @JvmField
  val SPREAD_EXPRESSION: IElementType = factory.getElementType("SPREAD_EXPRESSION")

  /**
   * Debug name "AS_EXPRESSION", which differs from the field name TYPE_AS_EXPRESSION.
   */
  @JvmField
  val TYPE_AS_EXPRESSION: IElementType = factory.getElementType("AS_EXPRESSION")

  @JvmField
  val DESTRUCTURING_PARAMETER: IElementType = factory.getElementType("DESTRUCTURING_PARAMETER")

  /**
   * Not a factory type: it is bound to the JS_WITH_JSX dialect holder together with a name prefix
   * argument.
   */
  @JvmField
  val EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(DialectOptionHolder.JS_WITH_JSX, "")

  /**
   * Bound to the TS holder with prefix "TS_"; the TSX variant below differs only in holder and
   * prefix.
   */
  @JvmField
  val TS_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(DialectOptionHolder.TS, "TS_")

  @JvmField
  val TSX_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(DialectOptionHolder.TSX, "TSX_")

  /**
   * Uses the same JS_WITH_JSX holder as EMBEDDED_CONTENT, so the two differ only by the "ES6_"
   * prefix.
   */
  @JvmField
  val ES6_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(DialectOptionHolder.JS_WITH_JSX, "ES6_")

  /**
   * Unlike the other embedded content types, Flow content is a plain factory type with no dialect
   * holder.
   */
  @JvmField
  val FLOW_EMBEDDED_CONTENT: IElementType = factory.getElementType("FLOW_EMBEDDED_CONTENT")

  /**
   * The MOD_ variants read optionHolder from JavaScriptSupportLoader constants while this object
   * initializes, rather than from the DialectOptionHolder companion.
   */
  @JvmField
  val MOD_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6.optionHolder, "MOD_")

  @JvmField
  val MOD_TS_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT.optionHolder, "MOD_TS_")

  @JvmField
  val MOD_TSX_EMBEDDED_CONTENT: IElementType = TypeScriptEmbeddedContentElementType(JavaScriptSupportLoader.TYPESCRIPT_JSX.optionHolder, "MOD_TSX_")

  @JvmField
  val MOD_ES6_EMBEDDED_CONTENT: IElementType = JSEmbeddedContentElementType(JavaScriptSupportLoader.ECMA_SCRIPT_6.optionHolder, "MOD_ES6_")

  @JvmField
  val MOD_FLOW_EMBEDDED_CONTENT: IElementType = factory.getElementType("MOD_FLOW_EMBEDDED_CONTENT")

  @JvmField
  val EMBEDDED_EXPRESSION: IElementType = factory.getElementType("EMBEDDED_EXPRESSION")

  @JvmField
  val EMPTY_EXPRESSION: IElementType = factory.getElementType("EMPTY_EXPRESSION")

  @JvmField
  val FUNCTION_PROPERTY: IElementType = factory.getElementType("FUNCTION_PROPERTY")

  @JvmField
  val XML_JS_SCRIPT: IElementType = factory.getElementType("XML_JS_SCRIPT")

  @JvmField
  val XML_JS_GENERIC_ARG_SCRIPT: IElementType = factory.getElementType("XML_JS_GENERIC_ARG_SCRIPT")

  @JvmField
  val XML_ATTRIBUTE: IElementType = factory.getElementType("XML_ATTRIBUTE")

  @JvmField
  val COMPUTED_NAME: IElementType = factory.getElementType("COMPUTED_NAME")

  @JvmField
  val EXPORT_DEFAULT_ASSIGNMENT: IElementType = factory.getElementType("EXPORT_DEFAULT_ASSIGNMENT")

  @JvmField
  val CLASS: IElementType = factory.getElementType("CLASS")

  @JvmField
  val FIELD: IElementType = factory.getElementType("FIELD")

  @JvmField
  val CLASS_EXPRESSION: IElementType = factory.getElementType("CLASS_EXPRESSION")

  @JvmField
  val EXPORT_DECLARATION: IElementType = factory.getElementType("EXPORT_DECLARATION")

  @JvmField
  val IMPORT_DECLARATION: IElementType = factory.getElementType("IMPORT_DECLARATION")

  @JvmField
  val EXPORT_SPECIFIER_ALIAS: IElementType = factory.getElementType("EXPORT_SPECIFIER_ALIAS")

  @JvmField
  val IMPORT_SPECIFIER_ALIAS: IElementType = factory.getElementType("IMPORT_SPECIFIER_ALIAS")

  @JvmField
  val EXPORT_SPECIFIER: IElementType = factory.getElementType("EXPORT_SPECIFIER")

  @JvmField
  val IMPORT_SPECIFIER: IElementType = factory.getElementType("IMPORT_SPECIFIER")

  @JvmField
  val FROM_CLAUSE: IElementType = factory.getElementType("FROM_CLAUSE")

  @JvmField
  val IMPORTED_BINDING: IElementType = factory.getElementType("IMPORTED_BINDING")

  @JvmField
  val EXPORTED_DEFAULT_BINDING: IElementType = factory.getElementType("EXPORTED_DEFAULT_BINDING")

  @JvmField
  val NAMED_IMPORTS: IElementType = factory.getElementType("NAMED_IMPORTS")

  @JvmField
  val NAMESPACE_EXPORT: IElementType = factory.getElementType("NAMESPACE_EXPORT")

  @JvmField
  val IMPORT_CALL: IElementType = factory.getElementType("IMPORT_CALL")

  @JvmField
  val FIELD_STATEMENT: IElementType = factory.getElementType("FIELD_STATEMENT")

  @JvmField
  val ES6_DECORATOR_DECLARATION: IElementType = factory.getElementType("ES6_DECORATOR_DECLARATION")

  @JvmField
  val STATIC_BLOCK: IElementType = factory.getElementType("STATIC_BLOCK")

  /**
   * Built with the constructor directly instead of the factory; the result is the same
   * JSElementType class either way.
   */
  @JvmField
  val XML_TEXT: IElementType = JSElementType("XML_TEXT")

  @JvmField
  val XML_ATTRIBUTE_VALUE: IElementType = JSElementType("XML_ATTRIBUTE_VALUE")

  @JvmField
  val ARGUMENT_LIST: IElementType = factory.getElementType("ARGUMENT_LIST")

  @JvmField
  val E4X_FILTER_QUERY_ARGUMENT_LIST: IElementType = factory.getElementType("E4X_FILTER_QUERY_ARGUMENT_LIST")

  @JvmField
  val E4X_NAMESPACE_REFERENCE: IElementType = factory.getElementType("E4X_NAMESPACE_REFERENCE")

  @JvmField
  val SUPER_EXPRESSION: IElementType = factory.getElementType("SUPER_EXPRESSION")

  @JvmField
  val GENERIC_SIGNATURE: IElementType = factory.getElementType("GENERIC_SIGNATURE")

  @JvmField
  val CONDITIONAL_COMPILE_VARIABLE_REFERENCE: IElementType = factory.getElementType("CONDITIONAL_COMPILE_VARIABLE_REFERENCE")

  @JvmField
  val BLOCK_STATEMENT_EAGER: IElementType = factory.getElementType("BLOCK_STATEMENT_EAGER")

  @JvmField
  val LABELED_STATEMENT: IElementType = factory.getElementType("LABELED_STATEMENT")

  @JvmField
  val EXPRESSION_STATEMENT: IElementType = factory.getElementType("EXPRESSION_STATEMENT")

  @JvmField
  val DEBUGGER_STATEMENT: IElementType = factory.getElementType("DEBUGGER_STATEMENT")

  @JvmField
  val EMPTY_STATEMENT: IElementType = factory.getElementType("EMPTY_STATEMENT")

  @JvmField
  val IF_STATEMENT: IElementType = factory.getElementType("IF_STATEMENT")

  @JvmField
  val CONTINUE_STATEMENT: IElementType = factory.getElementType("CONTINUE_STATEMENT")

  @JvmField
  val BREAK_STATEMENT: IElementType = factory.getElementType("BREAK_STATEMENT")

  @JvmField
  val WITH_STATEMENT: IElementType = factory.getElementType("WITH_STATEMENT")

  @JvmField
  val THROW_STATEMENT: IElementType = factory.getElementType("THROW_STATEMENT")

  @JvmField
  val TRY_STATEMENT: IElementType = factory.getElementType("TRY_STATEMENT")

  @JvmField
  val CATCH_BLOCK: IElementType = factory.getElementType("CATCH_BLOCK")

  @JvmField
  val CASE_CLAUSE: IElementType = factory.getElementType("CASE_CLAUSE")

  @JvmField
  val SWITCH_STATEMENT: IElementType = factory.getElementType("SWITCH_STATEMENT")

  @JvmField
  val FOR_STATEMENT: IElementType = factory.getElementType("FOR_STATEMENT")

  @JvmField
  val FOR_IN_STATEMENT: IElementType = factory.getElementType("FOR_IN_STATEMENT")

  @JvmField
  val WHILE_STATEMENT: IElementType = factory.getElementType("WHILE_STATEMENT")

  @JvmField
  val DOWHILE_STATEMENT: IElementType = factory.getElementType("DOWHILE_STATEMENT")

  @JvmField
  val THIS_EXPRESSION: IElementType = factory.getElementType("THIS_EXPRESSION")

  @JvmField
  val REFERENCE_EXPRESSION: IElementType = factory.getElementType("REFERENCE_EXPRESSION")

  @JvmField
  val XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("XML_LITERAL_EXPRESSION")

  @JvmField
  val JSX_XML_LITERAL_EXPRESSION: IElementType = factory.getElementType("JSX_XML_LITERAL_EXPRESSION")

  /**
   * Declared after both of its members. Placed above them, the set would be built from fields not
   * yet assigned.
   */
  @JvmField
  val XML_LITERALS: TokenSet = TokenSet.create(XML_LITERAL_EXPRESSION, JSX_XML_LITERAL_EXPRESSION)

  @JvmField
  val PARENTHESIZED_EXPRESSION: IElementType = factory.getElementType("PARENTHESIZED_EXPRESSION")

  @JvmField
  val YIELD_EXPRESSION: IElementType = factory.getElementType("YIELD_EXPRESSION")

  @JvmField
  val CONDITIONAL_EXPRESSION: IElementType = factory.getElementType("CONDITIONAL_EXPRESSION")

  @JvmField
  val BINARY_EXPRESSION: IElementType = factory.getElementType("BINARY_EXPRESSION")

  @JvmField
  val PREFIX_EXPRESSION: IElementType = factory.getElementType("PREFIX_EXPRESSION")

  @JvmField
  val THROW_EXPRESSION: IElementType = factory.getElementType("THROW_EXPRESSION")

  @JvmField
  val POSTFIX_EXPRESSION: IElementType = factory.getElementType("POSTFIX_EXPRESSION")

  @JvmField
  val COMMA_EXPRESSION: IElementType = factory.getElementType("COMMA_EXPRESSION")

  /**
   * Groups the plain and TypeScript new expressions, so one membership test covers both.
   */
  @JvmField
  val NEW_EXPRESSIONS: TokenSet = TokenSet.create(NEW_EXPRESSION, TYPESCRIPT_NEW_EXPRESSION)

  @JvmField
  val INDEXED_PROPERTY_ACCESS_EXPRESSION: IElementType = factory.getElementType("INDEXED_PROPERTY_ACCESS_EXPRESSION")

  @JvmField
  val TYPE_ASSERTION: IElementType = factory.getElementType("TYPE_ASSERTION")

  @JvmField
  val TYPE_SATISFIES_EXPRESSION: IElementType = factory.getElementType("TYPE_SATISFIES_EXPRESSION")

  @JvmField
  val PIPE_EXPRESSION: IElementType = factory.getElementType("PIPE_EXPRESSION")

  @JvmField
  val NOT_NULL_EXPRESSION: IElementType = factory.getElementType("NOT_NULL_EXPRESSION")

  @JvmField
  val OUTER_LANGUAGE_ELEMENT_EXPRESSION: IElementType = factory.getElementType("OUTER_LANGUAGE_ELEMENT_EXPRESSION")

  @JvmField
  val EXPRESSION_WITH_TYPE_ARGUMENTS: IElementType = factory.getElementType("EXPRESSION_WITH_TYPE_ARGUMENTS")

  @JvmField
  val META_PROPERTY: IElementType = factory.getElementType("META_PROPERTY")

  @JvmField
  val BIND_EXPRESSION: IElementType = factory.getElementType("BIND_EXPRESSION")

  @JvmField
  val DO_EXPRESSION: IElementType = factory.getElementType("DO_EXPRESSION")

  @JvmField
  val TAGGED_TEMPLATE_EXPRESSION: IElementType = factory.getElementType("TAGGED_TEMPLATE_EXPRESSION")

  @JvmField
  val WITH_CLAUSE: IElementType = factory.getElementType("WITH_CLAUSE")

  /**
   * Built with the constructor directly, like XML_TEXT, giving the same class the factory would
   * produce.
   */
  @JvmField
  val WITH_ENTRY: IElementType = JSElementType("WITH_ENTRY")

  @JvmField
  val DESTRUCTURING_CONTAINERS: TokenSet = TokenSet.create(DESTRUCTURING_OBJECT, DESTRUCTURING_ARRAY)

  /**
   * Mixes this object's VARIABLE and FIELD with three TypeScript types from
   * BasicTypeScriptElementTypes. ES6_CLASS_FIELDS below is the same set without the two variable
   * types.
   */
  @JvmField
  val BODY_VARIABLES: TokenSet = TokenSet.create(VARIABLE, BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE, FIELD, BasicTypeScriptElementTypes.TYPESCRIPT_FIELD, BasicTypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD)

  @JvmField
  val ES6_CLASS_FIELDS: TokenSet = TokenSet.create(FIELD, BasicTypeScriptElementTypes.TYPESCRIPT_FIELD, BasicTypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD)

  /**
   * Each Flow member comes from a fresh getFlowJSElementTypes() call made during initialization
   * here and in the sets below.
   */
  @JvmField
  val CLASS_EXPRESSIONS: TokenSet = TokenSet.create(CLASS_EXPRESSION, TYPESCRIPT_CLASS_EXPRESSION, getFlowJSElementTypes().flowJsClass)

  @JvmField
  val FUNCTION_DECLARATIONS: TokenSet = TokenSet.create(FUNCTION_DECLARATION, TYPESCRIPT_FUNCTION, getFlowJSElementTypes().flowJsFunction, ES6_DECORATOR_DECLARATION)

  @JvmField
  val FUNCTION_EXPRESSIONS: TokenSet = TokenSet.create(FUNCTION_EXPRESSION, TYPESCRIPT_FUNCTION_EXPRESSION, getFlowJSElementTypes().flowJsFunctionExpression)

  @JvmField
  val FUNCTION_PROPERTIES: TokenSet = TokenSet.create(FUNCTION_PROPERTY, TYPESCRIPT_FUNCTION_PROPERTY)

  /**
   * A union of the three function sets, so it must stay below all of them. A new function kind
   * added to any one of them is covered here automatically.
   */
  @JvmField
  val FUNCTIONS: TokenSet = TokenSet.orSet(FUNCTION_DECLARATIONS, FUNCTION_EXPRESSIONS, FUNCTION_PROPERTIES)

  /**
   * The explicit list is unioned with FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS and XML_LITERALS.
   * NEW_EXPRESSION and the XML literals therefore count as expressions only through those sets,
   * and a new expression type counts only if it is added to the list or to one of them.
   */
  @JvmField
  val EXPRESSIONS: TokenSet = TokenSet.orSet(TokenSet.create(THIS_EXPRESSION, REFERENCE_EXPRESSION, LITERAL_EXPRESSION, PARENTHESIZED_EXPRESSION, ARRAY_LITERAL_EXPRESSION, OBJECT_LITERAL_EXPRESSION, ASSIGNMENT_EXPRESSION, CONDITIONAL_EXPRESSION, BINARY_EXPRESSION, PREFIX_EXPRESSION, THROW_EXPRESSION, POSTFIX_EXPRESSION, COMMA_EXPRESSION, INDEXED_PROPERTY_ACCESS_EXPRESSION, PIPE_EXPRESSION, CALL_EXPRESSION, DEFINITION_EXPRESSION, SUPER_EXPRESSION, STRING_TEMPLATE_EXPRESSION, TYPE_ASSERTION, YIELD_EXPRESSION, CLASS_EXPRESSION, META_PROPERTY, DO_EXPRESSION, TYPE_AS_EXPRESSION, TYPE_SATISFIES_EXPRESSION, NOT_NULL_EXPRESSION, TYPESCRIPT_CLASS_EXPRESSION, getFlowJSElementTypes().typeCast, getFlowJSElementTypes().flowJsClassExpression, BIND_EXPRESSION, SPREAD_EXPRESSION, IMPORT_CALL, TAGGED_TEMPLATE_EXPRESSION, EMPTY_EXPRESSION, OUTER_LANGUAGE_ELEMENT_EXPRESSION, EXPRESSION_WITH_TYPE_ARGUMENTS), FUNCTION_EXPRESSIONS, NEW_EXPRESSIONS, XML_LITERALS)

  @JvmField
  val PARAMETER_LISTS: TokenSet = TokenSet.create(PARAMETER_LIST, BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST)

  @JvmField
  val EXTENDS_LISTS: TokenSet = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST)

  /**
   * Spells out both extends lists plus IMPLEMENTS_LIST instead of composing them from
   * EXTENDS_LISTS, so a change to EXTENDS_LISTS must be made here too.
   */
  @JvmField
  val EXTENDS_IMPLEMENTS_LISTS: TokenSet = TokenSet.create(EXTENDS_LIST, ES6_EXTENDS_LIST, IMPLEMENTS_LIST)

  /**
   * Includes the TypeScript enum field statement along with the plain var and field statements.
   */
  @JvmField
  val VAR_STATEMENTS: TokenSet = TokenSet.create(VAR_STATEMENT, FIELD_STATEMENT, BasicTypeScriptElementTypes.ENUM_FIELD_STATEMENT)

  /**
   * Both the plain dot token and the ELVIS token can separate a qualifier from the referenced
   * name.
   */
  @JvmField
  val REFERENCE_QUALIFIER_DELIMITERS: TokenSet = TokenSet.create(JSTokenTypes.DOT, JSTokenTypes.ELVIS)

  @JvmField
  val EXPORT_ASSIGNMENTS: TokenSet = TokenSet.create(EXPORT_DEFAULT_ASSIGNMENT, BasicTypeScriptElementTypes.EXPORT_ASSIGNMENT, getFlowJSElementTypes().declareExportDeclaration)

  /**
   * Selected by a class check, so membership depends on which element types are instances of
   * JSBlockStatementElementType, not on anything listed in this object.
   */
  @JvmField
  val BLOCK_STATEMENTS: TokenSet = TokenSet.forAllMatching { it is JSBlockStatementElementType }

  /**
   * Matches by class any JSEqualElementType instance; ASSIGNMENT_OPERATIONS below adds these to
   * the lexer's assignment operators.
   */
  @JvmField
  val EQUAL_SIGNS: TokenSet = TokenSet.forAllMatching { it is JSEqualElementType }

  @JvmField
  val ASSIGNMENT_OPERATIONS: TokenSet = TokenSet.orSet(JSTokenTypes.ASSIGNMENT_OPERATIONS, EQUAL_SIGNS)

  /**
   * Gathers whitespace from three sources: the parser whitespace tokens, the XML tag and real
   * whitespace tokens, and every JSWhiteSpaceTokenType instance.
   */
  @JvmField
  val WHITE_SPACES: TokenSet = TokenSet.orSet(JSTokenTypes.PARSER_WHITE_SPACE_TOKENS, TokenSet.create(JSTokenTypes.XML_TAG_WHITE_SPACE, XmlTokenType.XML_REAL_WHITE_SPACE), TokenSet.forAllMatching { it is JSWhiteSpaceTokenType })

  /**
   * Selected purely by the element type's class, as either of the two property element type
   * classes.
   */
  @JvmField
  val PROPERTIES: TokenSet = TokenSet.forAllMatching { it is JSPropertyElementType || it is JSFunctionPropertyElementType }

  /**
   * Mostly lexer tokens from JSTokenTypes, but XML_JS_GENERIC_ARG_SCRIPT and XML_JS_SCRIPT are
   * element types from this object.
   */
  @JvmField
  val XML_TOKENS: TokenSet = TokenSet.create(JSTokenTypes.XML_START_TAG_START, JSTokenTypes.XML_START_TAG_LIST, JSTokenTypes.XML_END_TAG_LIST, JSTokenTypes.XML_END_TAG_START, JSTokenTypes.XML_EMPTY_TAG_END, JSTokenTypes.XML_NAME, JSTokenTypes.XML_TAG_NAME, XML_JS_GENERIC_ARG_SCRIPT,
                                             JSTokenTypes.XML_ATTR_EQUAL, JSTokenTypes.XML_ATTR_VALUE, JSTokenTypes.XML_ATTR_VALUE_START, JSTokenTypes.XML_ATTR_VALUE_END, JSTokenTypes.XML_TAG_END, XML_JS_SCRIPT, JSTokenTypes.XML_TAG_CONTENT,
                                             JSTokenTypes.XML_STYLE_COMMENT, JSTokenTypes.XML_ENTITY_REF, JSTokenTypes.XML_TAG_WHITE_SPACE, JSTokenTypes.XML_LBRACE, JSTokenTypes.XML_RBRACE)

  /**
   * Also holds CDATA markers, XML_TAG_WHITE_SPACE and JSP_TEXT, so any code that skips COMMENTS
   * skips those tokens as well.
   */
  @JvmField
  val COMMENTS: TokenSet = TokenSet.create(JSTokenTypes.END_OF_LINE_COMMENT, DOC_COMMENT, JSTokenTypes.C_STYLE_COMMENT, JSTokenTypes.XML_STYLE_COMMENT, JSTokenTypes.CDATA_START, JSTokenTypes.CDATA_END, JSTokenTypes.XML_STYLE_COMMENT_START, JSTokenTypes.XML_TAG_WHITE_SPACE, JSTokenTypes.JSP_TEXT)

  /**
   * Adds the parser whitespace tokens to COMMENTS and must stay below it.
   */
  @JvmField
  val COMMENTS_AND_WHITESPACES: TokenSet = TokenSet.orSet(COMMENTS, JSTokenTypes.PARSER_WHITE_SPACE_TOKENS)
}
