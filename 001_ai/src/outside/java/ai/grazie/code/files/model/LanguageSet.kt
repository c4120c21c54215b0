/*
 * Models which languages something applies to. None matches nothing, Any matches every language,
 * and Some holds an explicit non-empty set built through the companion's of. contains and toString
 * branch on the three cases, while forEach throws for Any. Completion.Jet lists preset sets that
 * pair related languages.
 */
package ai.grazie.code.files.model

sealed class LanguageSet {
  object None : LanguageSet()
  object Any : LanguageSet()

  class Some private constructor(val languages: Set<Language>) : LanguageSet() {
    init {
      // Throws IllegalStateException on an empty set. The public constructor always adds one
      // language, so this cannot fail through of.
      check(languages.isNotEmpty())
    }

    constructor(
      language: Language,
      vararg languages: Language,
    ) : this(languages.toSet() + language)
  }

  fun contains(language: Language) = when (this) {
    is Some -> language in languages
    is None -> false
    is Any -> true
  }

  fun forEach(action: (Language) -> Unit) = when (this) {
    is Some -> languages.forEach(action)
    is Any -> throw UnsupportedOperationException("Cannot iterate over Any LanguageSet")
    is None -> { /* Do nothing */ }
  }

  override fun toString(): String = when (this) {
    is Some -> {
      if (languages.size == 1) languages.single().toString()
      else languages.toString()
    }
    is None -> "[none]"
    is Any -> "[any]"
  }

  @Suppress("TestOnlyProblems")
  object Completion {
    object Jet {
      val CPP = of(Language.C, Language.CPP)
      val CSS = of(Language.CSS, Language.HTML)
      val CSharp = of(Language.CSharp)
      val Go = of(Language.Go)
      val Groovy = of(Language.Groovy)
      val HCL = of(Language.HCL)
      /**
       * CSS and HTML are separate instances with equal contents. Some does not override equals
       * here, so comparing them uses identity.
       */
      val HTML = of(Language.CSS, Language.HTML)
      val JSON = of(Language.JSON)
      val Java = of(Language.Java)
      val JavaScript = of(Language.JavaScript, Language.TypeScript)
      val Jupyter = of(Language.Jupyter)
      val Kotlin = of(Language.Kotlin, Language.KotlinScript)
      val Markdown = of(Language.Markdown)
      val PHP = of(Language.PHP)
      val Python = of(Language.Python)
      val Ruby = of(Language.Ruby)
      val Rust = of(Language.Rust)
      val Scala = of(Language.Scala)
      val Shell = of(Language.Shell)
      val Swift = of(Language.Swift)
      val TOML = of(Language.TOML)
      val TypeScript = of(Language.JavaScript, Language.TypeScript)
      val XML = of(Language.XML)
      val YAML = of(Language.YAML)
    }
  }

  companion object {
    fun of(language: Language, vararg languages: Language): LanguageSet = Some(language, *languages)
  }
}
