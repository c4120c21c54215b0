/*
 * Base class for JavaScript dialect languages. Each dialect carries its option holder and defaults
 * its base language to JavascriptLanguage. A dialect registers itself with JavascriptLanguage only
 * when its base is some other language and it is not JavascriptLanguage itself.
 */
package fleet.com.intellij.lang.javascript

import fleet.com.intellij.lang.Language

abstract class JSLanguageDialect protected constructor(
  id: String,
  val optionHolder: DialectOptionHolder,
  baseLanguage: Language?,
  vararg mimeTypes: String,
) : Language(baseLanguage, id, *mimeTypes) {

  protected constructor(id: String, optionHolder: DialectOptionHolder, vararg mimeTypes: String) : this(id, optionHolder, JavascriptLanguage, *mimeTypes)

  init {
    if (baseLanguage !== JavascriptLanguage && this !== JavascriptLanguage) {
      JavascriptLanguage.registerDialect(this)
    }
  }

  override fun unregisterDialect(language: Language) {
    super.unregisterDialect(language)
    if (this !== JavascriptLanguage) {
      JavascriptLanguage.unregisterDialect(language)
    }
  }

  open fun isAtLeast(other: JSLanguageDialect): Boolean {
    if (this === other) {
      return true
    }

    val baseLanguage = baseLanguage
    // Walks up the base-language chain, so a dialect counts as at least every dialect it descends
    // from; a non-dialect base ends the walk with false.
    return baseLanguage is JSLanguageDialect && baseLanguage.isAtLeast(other)
  }

  override fun isCaseSensitive() = true
}
