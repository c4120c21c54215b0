// Stand-in for fleet.com.intellij.lang.html.HtmlScriptContentProvider: gives the node type of a script block in HTML.
package fleet.com.intellij.lang.html

import fleet.com.intellij.psi.tree.IElementType

interface HtmlScriptContentProvider {
    fun getScriptElementType(): IElementType
}
