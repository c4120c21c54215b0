/*
 * Declares a member-less marker interface that element types may implement.
 */
package fleet.com.intellij.lang.javascript.types

interface JSPropertyElementType
