/*
 * Models a set of languages as one of three cases: Any matches every language, None matches
 * nothing, and Some holds an explicit non-empty set. Membership, iteration and printing each
 * branch on the case. Iterating Any throws because it has no finite list of members.
 * Completion.Jet holds predefined sets, some of which pair related languages, such as C with C++
 * or JavaScript with TypeScript.
 */
package ai.grazie.code.files.model

sealed class LanguageSet {
    /**
     * A null language is only contained in Any, because None rejects everything and the set in
     * Some cannot hold null.
     */
    operator fun contains(language: Language?): Boolean =
        when (this) {
            Any -> true
            None -> false
            is Some -> language in languages
        }

    fun forEach(action: (Language) -> Unit) {
        when (this) {
            // Any has no finite members, so callers must check for it before iterating.
            Any -> throw UnsupportedOperationException("Cannot iterate over Any LanguageSet")
            None -> {}
            is Some -> languages.forEach(action)
        }
    }

    object Any : LanguageSet()
    object None : LanguageSet()

    /**
     * The private constructor and the init check together mean Some is never empty; the public
     * constructor below requires at least one language.
     */
    class Some private constructor(val languages: Set<Language>) : LanguageSet() {
        init {
            check(languages.isNotEmpty())
        }

        /**
         * Duplicates collapse, and the order changes: of(C, CPP) stores [CPP, C], because the
         * varargs become the set first and the leading language is appended last. This order shows
         * up in forEach and toString.
         */
        constructor(language: Language, vararg languages: Language) : this(languages.toSet() + language)
    }

    /**
     * A one-element Some prints as the bare language, and a larger one prints as a bracketed set.
     */
    override fun toString(): String =
        when (this) {
            Any -> "[any]"
            None -> "[none]"
            is Some -> if (languages.size == 1) languages.single().toString() else languages.toString()
        }

    companion object {
        /**
         * Factory that returns the Some case typed as the sealed base.
         */
        fun of(language: Language, vararg languages: Language): LanguageSet = Some(language, *languages)
    }

    object Completion {
        object Jet {
            val CPP: LanguageSet = of(Language.C, Language.CPP)
            /**
             * CSS and HTML resolve to equal sets, as do JavaScript and TypeScript, so either entry
             * matches both languages.
             */
            val CSS: LanguageSet = of(Language.CSS, Language.HTML)
            val CSharp: LanguageSet = of(Language.CSharp)
            val Go: LanguageSet = of(Language.Go)
            val Groovy: LanguageSet = of(Language.Groovy)
            val HCL: LanguageSet = of(Language.HCL)
            val HTML: LanguageSet = of(Language.CSS, Language.HTML)
            val JSON: LanguageSet = of(Language.JSON)
            val Java: LanguageSet = of(Language.Java)
            val JavaScript: LanguageSet = of(Language.JavaScript, Language.TypeScript)
            val Jupyter: LanguageSet = of(Language.Jupyter)
            /**
             * Covers both Kotlin and KotlinScript sources.
             */
            val Kotlin: LanguageSet = of(Language.Kotlin, Language.KotlinScript)
            val Markdown: LanguageSet = of(Language.Markdown)
            val PHP: LanguageSet = of(Language.PHP)
            val Python: LanguageSet = of(Language.Python)
            val Ruby: LanguageSet = of(Language.Ruby)
            val Rust: LanguageSet = of(Language.Rust)
            val Scala: LanguageSet = of(Language.Scala)
            val Shell: LanguageSet = of(Language.Shell)
            val Swift: LanguageSet = of(Language.Swift)
            val TOML: LanguageSet = of(Language.TOML)
            val TypeScript: LanguageSet = of(Language.JavaScript, Language.TypeScript)
            val XML: LanguageSet = of(Language.XML)
            val YAML: LanguageSet = of(Language.YAML)

            // lowercase names some callers use for the same sets
            @get:JvmName("javaLowercase") val java: LanguageSet get() = Java
            /**
             * Each lowercase getter returns the same instance as its capitalized property. The
             * JvmName is needed because both properties would otherwise compile to the same JVM
             * getter name.
             */
            @get:JvmName("kotlinLowercase") val kotlin: LanguageSet get() = Kotlin
            @get:JvmName("pythonLowercase") val python: LanguageSet get() = Python
            @get:JvmName("rubyLowercase") val ruby: LanguageSet get() = Ruby
            @get:JvmName("rustLowercase") val rust: LanguageSet get() = Rust
            @get:JvmName("scalaLowercase") val scala: LanguageSet get() = Scala
            @get:JvmName("shellLowercase") val shell: LanguageSet get() = Shell
            @get:JvmName("typeScriptLowercase") val typeScript: LanguageSet get() = TypeScript
        }
    }
}
