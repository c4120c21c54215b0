/*
 * Holds TypeScript and JSDoc element types as constants on one singleton, each made by a private
 * factory that wraps the given name in a new JSElementType. Kotlin runs the initializers in
 * declaration order the first time the object is touched, so all of them exist together after
 * first access, and JvmField turns each into a static field that Java code reads directly.
 */
package fleet.com.intellij.lang.typescript

import fleet.com.intellij.lang.javascript.FFactory
import fleet.com.intellij.lang.javascript.JSElementType
import fleet.com.intellij.psi.tree.IElementType
import kotlin.jvm.JvmField

object BasicTypeScriptElementTypes {
    /**
     * The anonymous FFactory returns a fresh JSElementType on every call, so calling it twice with
     * one name yields two distinct objects; it must stay declared above the constants because
     * object properties initialize top to bottom, and a constant placed earlier would read this
     * field while it is still null.
     */
    private val factory: FFactory = object : FFactory {
        override fun getElementType(name: String): IElementType {
            return JSElementType(name)
        }
    }

    /**
     * Every constant passes its own field name as the string, for example TYPESCRIPT_VARIABLE
     * here; JvmField drops the getter, so Java callers see
     * BasicTypeScriptElementTypes.TYPESCRIPT_VARIABLE as a field, and being a val it cannot be
     * reassigned.
     */
    @JvmField
    val TYPESCRIPT_VARIABLE: IElementType = factory.getElementType("TYPESCRIPT_VARIABLE")
    @JvmField
    val TYPESCRIPT_FIELD: IElementType = factory.getElementType("TYPESCRIPT_FIELD")
    @JvmField
    val TYPESCRIPT_ENUM_FIELD: IElementType = factory.getElementType("TYPESCRIPT_ENUM_FIELD")
    @JvmField
    val TYPESCRIPT_PARAMETER: IElementType = factory.getElementType("TYPESCRIPT_PARAMETER")
    @JvmField
    val TYPESCRIPT_IMPORT_STATEMENT: IElementType = factory.getElementType("TYPESCRIPT_IMPORT_STATEMENT")
    /**
     * From OBJECT_TYPE on, the names describe type forms, yet each is built as the same plain
     * JSElementType class as the declaration constants above, differing from them only in the name
     * passed in.
     */
    @JvmField
    val OBJECT_TYPE: IElementType = factory.getElementType("OBJECT_TYPE")
    @JvmField
    val TUPLE_TYPE: IElementType = factory.getElementType("TUPLE_TYPE")
    @JvmField
    val THIS_TYPE: IElementType = factory.getElementType("THIS_TYPE")
    @JvmField
    val UNION_OR_INTERSECTION_TYPE: IElementType = factory.getElementType("UNION_OR_INTERSECTION_TYPE")
    @JvmField
    val CONDITIONAL_TYPE: IElementType = factory.getElementType("CONDITIONAL_TYPE")
    @JvmField
    val INFER_TYPE: IElementType = factory.getElementType("INFER_TYPE")
    @JvmField
    val CONST_TYPE: IElementType = factory.getElementType("CONST_TYPE")
    @JvmField
    val PROPERTY_SIGNATURE: IElementType = factory.getElementType("PROPERTY_SIGNATURE")
    @JvmField
    val TYPE_PARAMETER_LIST: IElementType = factory.getElementType("TYPE_PARAMETER_LIST")
    @JvmField
    val TYPE_PARAMETER: IElementType = factory.getElementType("TYPE_PARAMETER")
    @JvmField
    val SINGLE_TYPE: IElementType = factory.getElementType("SINGLE_TYPE")
    @JvmField
    val TYPE_ARGUMENT_LIST: IElementType = factory.getElementType("TYPE_ARGUMENT_LIST")
    @JvmField
    val TSX_TAG_TYPE_ARGUMENT_LIST: IElementType = factory.getElementType("TSX_TAG_TYPE_ARGUMENT_LIST")
    @JvmField
    val IMPLICIT_MODULE: IElementType = factory.getElementType("IMPLICIT_MODULE")
    @JvmField
    val EXPORT_ASSIGNMENT: IElementType = factory.getElementType("EXPORT_ASSIGNMENT")
    @JvmField
    val INDEX_SIGNATURE: IElementType = factory.getElementType("INDEX_SIGNATURE")
    @JvmField
    val TYPE_PREDICATE: IElementType = factory.getElementType("TYPE_PREDICATE")
    @JvmField
    val ARRAY_TYPE: IElementType = factory.getElementType("ARRAY_TYPE")
    @JvmField
    val STRING_LITERAL_TYPE: IElementType = factory.getElementType("STRING_LITERAL_TYPE")
    @JvmField
    val NUMBER_LITERAL_TYPE: IElementType = factory.getElementType("NUMBER_LITERAL_TYPE")
    @JvmField
    val BOOLEAN_LITERAL_TYPE: IElementType = factory.getElementType("BOOLEAN_LITERAL_TYPE")
    @JvmField
    val TYPEOF_TYPE: IElementType = factory.getElementType("TYPEOF_TYPE")
    @JvmField
    val FUNCTION_TYPE: IElementType = factory.getElementType("FUNCTION_TYPE")
    @JvmField
    val TYPE_OPERATOR: IElementType = factory.getElementType("TYPE_OPERATOR")
    @JvmField
    val AWAITED_TYPE: IElementType = factory.getElementType("AWAITED_TYPE")
    @JvmField
    val NAMED_GENERIC_ARG: IElementType = factory.getElementType("NAMED_GENERIC_ARG")
    @JvmField
    val INDEXED_ACCESS_TYPE: IElementType = factory.getElementType("INDEXED_ACCESS_TYPE")
    @JvmField
    val MAPPED_TYPE: IElementType = factory.getElementType("MAPPED_TYPE")
    @JvmField
    val PARENTHESIZED: IElementType = factory.getElementType("PARENTHESIZED")
    @JvmField
    val MAPPED_TYPE_PARAMETER: IElementType = factory.getElementType("MAPPED_TYPE_PARAMETER")
    @JvmField
    val EXTERNAL_MODULE_REFERENCE: IElementType = factory.getElementType("EXTERNAL_MODULE_REFERENCE")
    @JvmField
    val ENTITY_NAME: IElementType = factory.getElementType("ENTITY_NAME")
    @JvmField
    val TYPESCRIPT_PARAMETER_LIST: IElementType = factory.getElementType("TYPESCRIPT_PARAMETER_LIST")
    @JvmField
    val TYPESCRIPT_GLOBAL_MODULE_EXPORT: IElementType = factory.getElementType("TYPESCRIPT_GLOBAL_MODULE_EXPORT")
    /**
     * TYPE_PARAMETER_DEFAULT and TYPE_PARAMETER_CONSTRAINT are constants separate from
     * TYPE_PARAMETER above, each holding its own JSElementType instance.
     */
    @JvmField
    val TYPE_PARAMETER_DEFAULT: IElementType = factory.getElementType("TYPE_PARAMETER_DEFAULT")
    @JvmField
    val TYPE_PARAMETER_CONSTRAINT: IElementType = factory.getElementType("TYPE_PARAMETER_CONSTRAINT")
    @JvmField
    val TUPLE_MEMBER_ELEMENT: IElementType = factory.getElementType("TUPLE_MEMBER_ELEMENT")
    @JvmField
    val ENUM_FIELD_STATEMENT: IElementType = factory.getElementType("ENUM_FIELD_STATEMENT")
    @JvmField
    val TEMPLATE_LITERAL_TYPE: IElementType = factory.getElementType("TEMPLATE_LITERAL_TYPE")
    /**
     * The JSDOC_-prefixed constants live in the same object and use the same factory, so they
     * share one class with the TypeScript constants and are created in the same initialization
     * pass.
     */
    @JvmField
    val JSDOC_FUNCTION_TYPE_PARAMETER: IElementType = factory.getElementType("JSDOC_FUNCTION_TYPE_PARAMETER")
    @JvmField
    val JSDOC_FUNCTION_TYPE: IElementType = factory.getElementType("JSDOC_FUNCTION_TYPE")
    @JvmField
    val JSDOC_DECORATED_TYPE: IElementType = factory.getElementType("JSDOC_DECORATED_TYPE")
    @JvmField
    val JSDOC_TUPLE_TYPE: IElementType = factory.getElementType("JSDOC_TUPLE_TYPE")
    @JvmField
    val JSDOC_PROPERTY_SIGNATURE: IElementType = factory.getElementType("JSDOC_PROPERTY_SIGNATURE")
    /**
     * As the last declaration, this is the final constant built during initialization; any
     * constant appended below it will be built after it in the same pass.
     */
    @JvmField
    val JSDOC_SINGLE_TYPE: IElementType = factory.getElementType("JSDOC_SINGLE_TYPE")
}
