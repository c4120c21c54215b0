package fleet.com.intellij.lang.javascript.types

import org.jetbrains.annotations.ApiStatus

/**
 * Marker interface for whitespace tokens produced by a JavaScript lexer.
 */
@ApiStatus.Experimental
interface JSWhiteSpaceTokenType
