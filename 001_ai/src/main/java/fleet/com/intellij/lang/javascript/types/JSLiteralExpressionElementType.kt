package fleet.com.intellij.lang.javascript.types

/**
 * Elements of this type represent literal expressions like:
 *
 * "test" // string literal
 * 42  // numeric literal
 * true // boolean literal
 * null // null literal
 * {} // object literal
 * \[] // array literal
 *  /regexp/ // regexp literal
 */
interface JSLiteralExpressionElementType
