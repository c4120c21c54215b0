package fleet.com.intellij.lang.javascript.types

/**
 * Interface to mark element types, that represent code blocks like:
 * ```
 * () => {
 *     ...
 * }
 * ```
 * ```
 * function() {
 *     ...
 * }
 * ```
 */
interface JSBlockStatementElementType
