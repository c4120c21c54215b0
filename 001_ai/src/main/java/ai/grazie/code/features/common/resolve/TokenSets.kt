package ai.grazie.code.features.common.resolve

import fleet.com.intellij.psi.tree.IElementType
import fleet.com.intellij.psi.tree.TokenSet

/**
 * The union of two token sets.
 */
operator fun TokenSet.plus(other: TokenSet): TokenSet = TokenSet.orSet(this, other)

/**
 * The token set with the given element types added.
 */
operator fun TokenSet.plus(other: Set<IElementType>): TokenSet = TokenSet.orSet(this, TokenSet.create(*other.toTypedArray()))

/**
 * The given element types and the token set together, as a token set.
 */
operator fun Set<IElementType>.plus(other: TokenSet): TokenSet = TokenSet.orSet(TokenSet.create(*toTypedArray()), other)
