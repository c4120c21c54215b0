// Stand-in for fleet.com.intellij.lang.xml.XMLLanguage: the XML language and the languages built on it.
package fleet.com.intellij.lang.xml

import fleet.com.intellij.lang.Language

open class XMLLanguage protected constructor(base: Language?, id: String, vararg mimeTypes: String) : Language(base, id, *mimeTypes) {
    companion object {
        @JvmField
        val INSTANCE: XMLLanguage = XMLLanguage(null, "XML", "application/xml", "text/xml")
    }
}
