// Stand-in for fleet.com.intellij.psi.tree.IFileElementType: the root element type of a file.
package fleet.com.intellij.psi.tree

import fleet.com.intellij.lang.Language

/** Root type of a parsed file in [language]. */
open class IFileElementType(debugName: String, language: Language?) : ILazyParseableElementType(debugName, language) {
    constructor(language: Language?) : this("FILE", language)
}
