package fleet.com.intellij.lang.javascript.flow

/**
 * The shared Flow element types.
 */
fun getFlowJSElementTypes(): FlowJSElementTypesInterface = flowJSElementTypes
