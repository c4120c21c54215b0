/*
 * Declares an empty marker interface, with no members, for element types to implement.
 */
package fleet.com.intellij.lang.javascript.types

interface JSFunctionPropertyElementType
