/*
 * Subclass of JSElementType that adds no behaviour and only passes debugName through.
 */
package fleet.com.intellij.lang.javascript

class JSDocElementType : JSElementType {
  constructor(debugName: String) : super(debugName) {}
}
