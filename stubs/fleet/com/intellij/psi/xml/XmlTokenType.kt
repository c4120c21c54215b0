// Stand-in for fleet.com.intellij.psi.xml.XmlTokenType: the XML token types that JSX tags reuse.
package fleet.com.intellij.psi.xml

import fleet.com.intellij.psi.tree.IElementType

/**
 * Each type here has a null language. IntelliJ's XML token types belong to XMLLanguage.INSTANCE.
 */
object XmlTokenType {
    @JvmField val XML_START_TAG_START = IElementType("XML_START_TAG_START", null)
    @JvmField val XML_END_TAG_START = IElementType("XML_END_TAG_START", null)
    @JvmField val XML_EMPTY_ELEMENT_END = IElementType("XML_EMPTY_ELEMENT_END", null)
    @JvmField val XML_TAG_END = IElementType("XML_TAG_END", null)
    @JvmField val XML_NAME = IElementType("XML_NAME", null)
    @JvmField val XML_TAG_NAME = IElementType("XML_TAG_NAME", null)
    @JvmField val XML_EQ = IElementType("XML_EQ", null)
    @JvmField val XML_ATTRIBUTE_VALUE_TOKEN = IElementType("XML_ATTRIBUTE_VALUE_TOKEN", null)
    @JvmField val XML_ATTRIBUTE_VALUE_START_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_START_DELIMITER", null)
    @JvmField val XML_ATTRIBUTE_VALUE_END_DELIMITER = IElementType("XML_ATTRIBUTE_VALUE_END_DELIMITER", null)
    @JvmField val XML_DATA_CHARACTERS = IElementType("XML_DATA_CHARACTERS", null)
    @JvmField val XML_ENTITY_REF_TOKEN = IElementType("XML_ENTITY_REF_TOKEN", null)
    @JvmField val TAG_WHITE_SPACE = IElementType("TAG_WHITE_SPACE", null)
    @JvmField val XML_REAL_WHITE_SPACE = IElementType("XML_REAL_WHITE_SPACE", null)
}
