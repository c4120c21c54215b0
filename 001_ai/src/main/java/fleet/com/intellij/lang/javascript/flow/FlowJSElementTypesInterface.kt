/*
 * Declares the Flow-specific element types as read-only properties. Callers such as the JSX
 * expression parser depend on this contract, while flowJSElementTypes supplies the instances.
 */
package fleet.com.intellij.lang.javascript.flow

import fleet.com.intellij.psi.tree.IElementType

interface FlowJSElementTypesInterface {
  val objectTypeSpread: IElementType
  val typePredicate: IElementType
  val typeCast: IElementType
  val maybeType: IElementType
  val flowFunctionSignature: IElementType
  val flowFunctionType: IElementType
  val flowJsFunction: IElementType
  val flowJsFunctionExpression: IElementType
  val flowJsClass: IElementType
  val flowJsClassExpression: IElementType
  val flowModule: IElementType
  val declareExportDeclaration: IElementType
}
