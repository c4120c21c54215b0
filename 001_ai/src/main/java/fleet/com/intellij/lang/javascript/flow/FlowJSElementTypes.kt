/*
 * Supplies one shared set of Flow element types, built on the first read of flowJSElementTypes as
 * an anonymous implementation of FlowJSElementTypesInterface.
 */
package fleet.com.intellij.lang.javascript.flow

import fleet.com.intellij.lang.javascript.JSElementType

/**
 * Because of lazy initialization, every read returns the same object, so these node types match by
 * identity wherever they are compared.
 */
val flowJSElementTypes: FlowJSElementTypesInterface by lazy {
  object : FlowJSElementTypesInterface {
    override val objectTypeSpread = JSElementType("OBJECT_TYPE_SPREAD")
    override val typePredicate = JSElementType("TYPE_PREDICATE")
    /**
     * The JSX expression parser closes a parenthesized group that has a colon type annotation with
     * this type.
     */
    override val typeCast = JSElementType("TYPE_CAST")
    override val maybeType = JSElementType("MAYBE_TYPE")
    override val flowFunctionSignature = JSElementType("FLOW_FUNCTION_SIGNATURE")
    override val flowFunctionType = JSElementType("FLOW_FUNCTION_TYPE")
    override val flowJsFunction = JSElementType("FLOW_JS_FUNCTION")
    override val flowJsFunctionExpression = JSElementType("FLOW_JS_FUNCTION_EXPRESSION")
    override val flowJsClass = JSElementType("FLOW_JS_CLASS")
    override val flowJsClassExpression = JSElementType("FLOW_JS_CLASS_EXPRESSION")
    override val flowModule = JSElementType("FLOW_MODULE")
    override val declareExportDeclaration = JSElementType("DECLARE_EXPORT_DECLARATION")
  }
}
