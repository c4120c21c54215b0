/*
 * Debug name defaults to "EQ"; JSElementTypes.EQUAL_SIGNS collects every instance of this class.
 */
package fleet.com.intellij.lang.javascript

open class JSEqualElementType @JvmOverloads constructor(debugName: String = "EQ") : JSElementType(debugName)
