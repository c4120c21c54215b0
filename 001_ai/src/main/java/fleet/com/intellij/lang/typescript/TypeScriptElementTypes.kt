/*
 * Re-exposes TypeScript element types from TypeScriptStubElementTypes as Java-visible constants
 * and groups them, along with some JavaScript and Flow element types, into TokenSet categories
 * used for membership checks. Each constant is the same IElementType instance as its stub
 * counterpart, so identity comparisons match under either name. Kotlin initializes object
 * properties in declaration order, so each set must be declared after every constant it reads.
 */
package fleet.com.intellij.lang.typescript

import fleet.com.intellij.lang.javascript.JSElementTypes
import fleet.com.intellij.lang.javascript.jsElementTypes
import fleet.com.intellij.lang.javascript.flow.flowJSElementTypes
import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

object TypeScriptElementTypes {
  @JvmField
  val TYPESCRIPT_VARIABLE: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_VARIABLE

  @JvmField
  val TYPESCRIPT_FIELD: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_FIELD

  @JvmField
  val TYPESCRIPT_ENUM_FIELD: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_ENUM_FIELD

  @JvmField
  val TYPESCRIPT_PARAMETER: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER

  @JvmField
  val TYPESCRIPT_IMPORT_STATEMENT: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_IMPORT_STATEMENT

  @JvmField val OBJECT_TYPE: IElementType = TypeScriptStubElementTypes.OBJECT_TYPE

  @JvmField val TUPLE_TYPE: IElementType = TypeScriptStubElementTypes.TUPLE_TYPE

  @JvmField val THIS_TYPE: IElementType = TypeScriptStubElementTypes.THIS_TYPE

  @JvmField val UNION_OR_INTERSECTION_TYPE: IElementType = TypeScriptStubElementTypes.UNION_OR_INTERSECTION_TYPE

  @JvmField val CONDITIONAL_TYPE: IElementType = TypeScriptStubElementTypes.CONDITIONAL_TYPE

  @JvmField val INFER_TYPE: IElementType = TypeScriptStubElementTypes.INFER_TYPE

  @JvmField val CONST_TYPE: IElementType = TypeScriptStubElementTypes.CONST_TYPE

  @JvmField val PROPERTY_SIGNATURE: IElementType = TypeScriptStubElementTypes.PROPERTY_SIGNATURE

  @JvmField val TYPE_PARAMETER_LIST: IElementType = TypeScriptStubElementTypes.TYPE_PARAMETER_LIST

  @JvmField val TYPE_PARAMETER: IElementType = TypeScriptStubElementTypes.TYPE_PARAMETER

  @JvmField val SINGLE_TYPE: IElementType = TypeScriptStubElementTypes.SINGLE_TYPE

  @JvmField val TYPE_ARGUMENT_LIST: IElementType = TypeScriptStubElementTypes.TYPE_ARGUMENT_LIST

  @JvmField val TSX_TAG_TYPE_ARGUMENT_LIST: IElementType = TypeScriptStubElementTypes.TSX_TAG_TYPE_ARGUMENT_LIST

  @JvmField val IMPLICIT_MODULE: IElementType = TypeScriptStubElementTypes.IMPLICIT_MODULE

  @JvmField val EXPORT_ASSIGNMENT: IElementType = TypeScriptStubElementTypes.EXPORT_ASSIGNMENT

  @JvmField val INDEX_SIGNATURE: IElementType = TypeScriptStubElementTypes.INDEX_SIGNATURE

  @JvmField val TYPE_PREDICATE: IElementType = TypeScriptStubElementTypes.TYPE_PREDICATE

  @JvmField val ARRAY_TYPE: IElementType = TypeScriptStubElementTypes.ARRAY_TYPE

  @JvmField val STRING_LITERAL_TYPE: IElementType = TypeScriptStubElementTypes.STRING_LITERAL_TYPE

  @JvmField val NUMBER_LITERAL_TYPE: IElementType = TypeScriptStubElementTypes.NUMBER_LITERAL_TYPE

  @JvmField val BOOLEAN_LITERAL_TYPE: IElementType = TypeScriptStubElementTypes.BOOLEAN_LITERAL_TYPE

  @JvmField val TYPEOF_TYPE: IElementType = TypeScriptStubElementTypes.TYPEOF_TYPE

  @JvmField val FUNCTION_TYPE: IElementType = TypeScriptStubElementTypes.FUNCTION_TYPE

  @JvmField val TYPE_OPERATOR: IElementType = TypeScriptStubElementTypes.TYPE_OPERATOR
  @JvmField val AWAITED_TYPE: IElementType = TypeScriptStubElementTypes.AWAITED_TYPE

  @JvmField val NAMED_GENERIC_ARG: IElementType = TypeScriptStubElementTypes.NAMED_GENERIC_ARG

  @JvmField val INDEXED_ACCESS_TYPE: IElementType = TypeScriptStubElementTypes.INDEXED_ACCESS_TYPE

  @JvmField val MAPPED_TYPE: IElementType = TypeScriptStubElementTypes.MAPPED_TYPE

  @JvmField val PARENTHESIZED: IElementType = TypeScriptStubElementTypes.PARENTHESIZED

  @JvmField val MAPPED_TYPE_PARAMETER: IElementType = TypeScriptStubElementTypes.MAPPED_TYPE_PARAMETER

  @JvmField val EXTERNAL_MODULE_REFERENCE: IElementType = TypeScriptStubElementTypes.EXTERNAL_MODULE_REFERENCE

  @JvmField val ENTITY_NAME: IElementType = TypeScriptStubElementTypes.ENTITY_NAME

  @JvmField val TYPESCRIPT_PARAMETER_LIST: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST

  @JvmField val TYPESCRIPT_GLOBAL_MODULE_EXPORT: IElementType = TypeScriptStubElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT

  @JvmField val TYPE_PARAMETER_DEFAULT: IElementType = TypeScriptStubElementTypes.TYPE_PARAMETER_DEFAULT

  @JvmField val TYPE_PARAMETER_CONSTRAINT: IElementType = TypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT

  @JvmField val TUPLE_MEMBER_ELEMENT: IElementType = TypeScriptStubElementTypes.TUPLE_MEMBER_ELEMENT

  @JvmField val ENUM_FIELD_STATEMENT: IElementType = TypeScriptStubElementTypes.ENUM_FIELD_STATEMENT

  @JvmField val TEMPLATE_LITERAL_TYPE: IElementType = TypeScriptStubElementTypes.TEMPLATE_LITERAL_TYPE

  /**
   * Of these JSDoc types, four join TYPESCRIPT_TYPES, JSDOC_PROPERTY_SIGNATURE joins TYPE_MEMBERS
   * instead, and JSDOC_FUNCTION_TYPE_PARAMETER is in none of the sets below.
   */
  @JvmField val JSDOC_FUNCTION_TYPE_PARAMETER: IElementType = TypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER
  @JvmField val JSDOC_FUNCTION_TYPE: IElementType = TypeScriptStubElementTypes.JSDOC_FUNCTION_TYPE
  @JvmField val JSDOC_DECORATED_TYPE: IElementType = TypeScriptStubElementTypes.JSDOC_DECORATED_TYPE
  @JvmField val JSDOC_TUPLE_TYPE: IElementType = TypeScriptStubElementTypes.JSDOC_TUPLE_TYPE
  @JvmField val JSDOC_PROPERTY_SIGNATURE: IElementType = TypeScriptStubElementTypes.JSDOC_PROPERTY_SIGNATURE
  @JvmField val JSDOC_SINGLE_TYPE: IElementType = TypeScriptStubElementTypes.JSDOC_SINGLE_TYPE

  /**
   * Used only to build TYPESCRIPT_TYPES, with 26 entries whose order does not matter once they are
   * in a set. Moving this above the constants would read fields that are still null during
   * initialization.
   */
  private val TYPES_ARRAY =
    arrayOf<IElementType>(
      FUNCTION_TYPE,
      OBJECT_TYPE,
      SINGLE_TYPE,
      ARRAY_TYPE,
      STRING_LITERAL_TYPE,
      NUMBER_LITERAL_TYPE,
      BOOLEAN_LITERAL_TYPE,
      TYPEOF_TYPE,
      TUPLE_TYPE,
      THIS_TYPE,
      TYPE_OPERATOR,
      MAPPED_TYPE,
      INDEXED_ACCESS_TYPE,
      UNION_OR_INTERSECTION_TYPE,
      CONDITIONAL_TYPE,
      INFER_TYPE,
      TYPE_PREDICATE,
      NAMED_GENERIC_ARG,
      CONST_TYPE,
      PARENTHESIZED,
      AWAITED_TYPE,
      TEMPLATE_LITERAL_TYPE,
      JSDOC_FUNCTION_TYPE,
      JSDOC_DECORATED_TYPE,
      JSDOC_TUPLE_TYPE,
      JSDOC_SINGLE_TYPE
    )

  /**
   * Combines signature types from the JavaScript and Flow registries; spreading an arrayOf is
   * equivalent to passing the three values as plain varargs.
   */
  @JvmField val CALLABLE_TYPE_MEMBERS: TokenSet = TokenSet.create(*arrayOf(
    jsElementTypes.callSignature,
    jsElementTypes.functionSignature,
    flowJSElementTypes.flowFunctionSignature)
  )

  /**
   * orSet yields the union, so a node type counts as a type member if it is an index or property
   * signature or any callable signature. This relies on CALLABLE_TYPE_MEMBERS being initialized
   * above it.
   */
  @JvmField val TYPE_MEMBERS: TokenSet = TokenSet.orSet(*arrayOf(
    TokenSet.create(*arrayOf(
      INDEX_SIGNATURE,
      PROPERTY_SIGNATURE,
      JSDOC_PROPERTY_SIGNATURE)
    ),
    CALLABLE_TYPE_MEMBERS)
  )

  /**
   * Lets a single contains check match both the JavaScript import declaration and the TypeScript
   * import statement.
   */
  @JvmField val TYPESCRIPT_IMPORTS: TokenSet = TokenSet.create(
    JSElementTypes.IMPORT_DECLARATION,
    TYPESCRIPT_IMPORT_STATEMENT
  )

  /**
   * Type-expression node kinds such as TYPE_PARAMETER, TYPE_ARGUMENT_LIST and
   * MAPPED_TYPE_PARAMETER are not in TYPES_ARRAY, so checks against this set reject them. A new
   * type kind must be added to TYPES_ARRAY before this set will recognize it.
   */
  @JvmField val TYPESCRIPT_TYPES: TokenSet = TokenSet.create(*TYPES_ARRAY)

  /**
   * Only field and enum field count here; TYPESCRIPT_VARIABLE and TYPESCRIPT_PARAMETER are left
   * out.
   */
  @JvmField val TYPESCRIPT_FIELDS: TokenSet = TokenSet.create(
    TYPESCRIPT_FIELD,
    TYPESCRIPT_ENUM_FIELD
  )

  /**
   * These element types come from JSElementTypes rather than this object. The set includes type
   * aliases and enums as well as classes, class expressions and interfaces.
   */
  @JvmField val CLASS_LIKE_TYPES: TokenSet = TokenSet.create(
    JSElementTypes.TYPESCRIPT_ENUM,
    JSElementTypes.TYPESCRIPT_CLASS_EXPRESSION,
    JSElementTypes.TYPESCRIPT_CLASS,
    JSElementTypes.TYPESCRIPT_TYPE_ALIAS,
    JSElementTypes.TYPESCRIPT_INTERFACE
  )

}
