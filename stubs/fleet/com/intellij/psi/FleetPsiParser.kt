// Stand-in for fleet.com.intellij.psi.FleetPsiParser: parses a whole text into a tree.
package fleet.com.intellij.psi

import fleet.com.intellij.lang.ASTNode

/** Parses a whole text into the root node of its tree. */
interface FleetPsiParser {
    fun parse(text: CharSequence): ASTNode
}
