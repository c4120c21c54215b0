/*
 * Declares a DTD language singleton on top of the XML language, with its name and MIME strings.
 */
package fleet.com.intellij.lang.dtd

import fleet.com.intellij.lang.xml.XMLLanguage

object DTDLanguage : XMLLanguage(
  XMLLanguage.INSTANCE, "DTD", "application/xml-dtd", "text/dtd", "text/x-dtd",
)
