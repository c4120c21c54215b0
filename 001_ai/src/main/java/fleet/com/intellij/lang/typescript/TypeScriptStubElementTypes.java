/*
 * Gathers, under one interface, TypeScript element types that are all defined in
 * BasicTypeScriptElementTypes. Each constant here is implicitly public, static and final, and it
 * holds the very object from that class. Comparing a node type with == therefore gives the same
 * answer through either name. Reading any of these fields first initializes this interface, which
 * in turn initializes BasicTypeScriptElementTypes, and only then can its values be copied. A
 * constant added here should point at the matching field of that class, not create a new type, or
 * identity checks written against either name would stop matching.
 */
package fleet.com.intellij.lang.typescript;

import fleet.com.intellij.psi.tree.IElementType;

public interface TypeScriptStubElementTypes {
  /**
   * Declaration and import nodes come first, then the type nodes, from object and tuple types
   * through infer and const.
   */
  IElementType TYPESCRIPT_VARIABLE = BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE;
  IElementType TYPESCRIPT_FIELD = BasicTypeScriptElementTypes.TYPESCRIPT_FIELD;
  IElementType TYPESCRIPT_ENUM_FIELD = BasicTypeScriptElementTypes.TYPESCRIPT_ENUM_FIELD;
  IElementType TYPESCRIPT_PARAMETER = BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER;
  IElementType TYPESCRIPT_IMPORT_STATEMENT = BasicTypeScriptElementTypes.TYPESCRIPT_IMPORT_STATEMENT;
  IElementType OBJECT_TYPE = BasicTypeScriptElementTypes.OBJECT_TYPE;
  IElementType TUPLE_TYPE = BasicTypeScriptElementTypes.TUPLE_TYPE;
  IElementType THIS_TYPE = BasicTypeScriptElementTypes.THIS_TYPE;
  IElementType UNION_OR_INTERSECTION_TYPE = BasicTypeScriptElementTypes.UNION_OR_INTERSECTION_TYPE;
  IElementType CONDITIONAL_TYPE = BasicTypeScriptElementTypes.CONDITIONAL_TYPE;
  IElementType INFER_TYPE = BasicTypeScriptElementTypes.INFER_TYPE;
  IElementType CONST_TYPE = BasicTypeScriptElementTypes.CONST_TYPE;

  /**
   * Signatures, type parameter and argument lists, module and export forms, and the remaining type
   * constructs. Each is an alias with no behaviour of its own.
   */
  IElementType PROPERTY_SIGNATURE = BasicTypeScriptElementTypes.PROPERTY_SIGNATURE;
  IElementType TYPE_PARAMETER_LIST = BasicTypeScriptElementTypes.TYPE_PARAMETER_LIST;
  IElementType TYPE_PARAMETER = BasicTypeScriptElementTypes.TYPE_PARAMETER;
  IElementType SINGLE_TYPE = BasicTypeScriptElementTypes.SINGLE_TYPE;
  IElementType TYPE_ARGUMENT_LIST = BasicTypeScriptElementTypes.TYPE_ARGUMENT_LIST;
  IElementType TSX_TAG_TYPE_ARGUMENT_LIST = BasicTypeScriptElementTypes.TSX_TAG_TYPE_ARGUMENT_LIST;
  IElementType IMPLICIT_MODULE = BasicTypeScriptElementTypes.IMPLICIT_MODULE;
  IElementType EXPORT_ASSIGNMENT = BasicTypeScriptElementTypes.EXPORT_ASSIGNMENT;
  IElementType INDEX_SIGNATURE = BasicTypeScriptElementTypes.INDEX_SIGNATURE;
  IElementType TYPE_PREDICATE = BasicTypeScriptElementTypes.TYPE_PREDICATE;
  IElementType ARRAY_TYPE = BasicTypeScriptElementTypes.ARRAY_TYPE;
  IElementType STRING_LITERAL_TYPE = BasicTypeScriptElementTypes.STRING_LITERAL_TYPE;
  IElementType NUMBER_LITERAL_TYPE = BasicTypeScriptElementTypes.NUMBER_LITERAL_TYPE;
  IElementType BOOLEAN_LITERAL_TYPE = BasicTypeScriptElementTypes.BOOLEAN_LITERAL_TYPE;
  IElementType TYPEOF_TYPE = BasicTypeScriptElementTypes.TYPEOF_TYPE;
  IElementType FUNCTION_TYPE = BasicTypeScriptElementTypes.FUNCTION_TYPE;
  IElementType TYPE_OPERATOR = BasicTypeScriptElementTypes.TYPE_OPERATOR;
  IElementType AWAITED_TYPE = BasicTypeScriptElementTypes.AWAITED_TYPE;
  IElementType NAMED_GENERIC_ARG = BasicTypeScriptElementTypes.NAMED_GENERIC_ARG;
  IElementType INDEXED_ACCESS_TYPE = BasicTypeScriptElementTypes.INDEXED_ACCESS_TYPE;
  IElementType MAPPED_TYPE = BasicTypeScriptElementTypes.MAPPED_TYPE;
  IElementType PARENTHESIZED = BasicTypeScriptElementTypes.PARENTHESIZED;
  IElementType MAPPED_TYPE_PARAMETER = BasicTypeScriptElementTypes.MAPPED_TYPE_PARAMETER;
  IElementType EXTERNAL_MODULE_REFERENCE = BasicTypeScriptElementTypes.EXTERNAL_MODULE_REFERENCE;
  IElementType ENTITY_NAME = BasicTypeScriptElementTypes.ENTITY_NAME;
  IElementType TYPESCRIPT_PARAMETER_LIST = BasicTypeScriptElementTypes.TYPESCRIPT_PARAMETER_LIST;
  IElementType TYPESCRIPT_GLOBAL_MODULE_EXPORT = BasicTypeScriptElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT;
  IElementType TYPE_PARAMETER_DEFAULT = BasicTypeScriptElementTypes.TYPE_PARAMETER_DEFAULT;
  IElementType TYPE_PARAMETER_CONSTRAINT = BasicTypeScriptElementTypes.TYPE_PARAMETER_CONSTRAINT;
  IElementType TUPLE_MEMBER_ELEMENT = BasicTypeScriptElementTypes.TUPLE_MEMBER_ELEMENT;
  IElementType ENUM_FIELD_STATEMENT = BasicTypeScriptElementTypes.ENUM_FIELD_STATEMENT;
  IElementType TEMPLATE_LITERAL_TYPE = BasicTypeScriptElementTypes.TEMPLATE_LITERAL_TYPE;

  /**
   * The JSDoc variants reuse the same source class, so code that checks for them by identity needs
   * no separate registration.
   */
  IElementType JSDOC_FUNCTION_TYPE_PARAMETER = BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE_PARAMETER;
  IElementType JSDOC_FUNCTION_TYPE = BasicTypeScriptElementTypes.JSDOC_FUNCTION_TYPE;
  IElementType JSDOC_DECORATED_TYPE = BasicTypeScriptElementTypes.JSDOC_DECORATED_TYPE;
  IElementType JSDOC_TUPLE_TYPE = BasicTypeScriptElementTypes.JSDOC_TUPLE_TYPE;
  IElementType JSDOC_PROPERTY_SIGNATURE = BasicTypeScriptElementTypes.JSDOC_PROPERTY_SIGNATURE;
  IElementType JSDOC_SINGLE_TYPE = BasicTypeScriptElementTypes.JSDOC_SINGLE_TYPE;
}
