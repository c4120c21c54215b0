/*
 * Keeps a registry of language values. Each named constant in the companion is built through
 * createLanguage, which adds it to one shared mutable set and rejects a name that is already
 * present. Lookups by name scan that set, and lookups by file extension scan a map held by
 * LanguageExtensions. Both lookups fall back to Unknown when nothing matches.
 */
package ai.grazie.code.files.model

interface Language {
    val name: String

    companion object {
        /**
         * Declared before the constants below so that the set already exists when their
         * createLanguage calls run, because companion properties are initialised in source order.
         */
        private val registeredLanguages = mutableSetOf<Language>()

        fun findByExtension(extension: String): Language {
            // Returns the first map entry whose extension collection contains the string. If two
            // languages list the same extension, the map's iteration order decides which one is
            // returned, and no match gives Unknown.
            return LanguageExtensions.languageToExtensionsMap.entries.firstOrNull { (_, extensions) ->
                extension in extensions
            }?.key ?: Unknown
        }

        /**
         * As a data class, its equality and hash depend only on name, which is what lets the set
         * spot duplicates.
         */
        private data class LanguageImpl(override val name: String) : Language {
            override fun toString(): String = name
        }

        fun createLanguage(name: String): Language {
            val language = LanguageImpl(name)
            // add returns false for an equal name, so a second createLanguage("Java") throws
            // instead of creating a twin.
            if (!registeredLanguages.add(language))
                throw IllegalArgumentException("Language $language is already registered")
            return language
        }

        fun findByNameOrUnknown(name: String): Language {
            // Exact, case-sensitive match over the registry, so "java" yields Unknown.
            return registeredLanguages()
                .find { it.name == name } ?: Unknown
        }

        /**
         * Hands out the live mutable set under a read-only type.
         */
        fun registeredLanguages(): Set<Language> = registeredLanguages

        val C: Language = createLanguage("C")
        val CPP: Language = createLanguage("C++")
        val CSS: Language = createLanguage("CSS")
        val CSharp: Language = createLanguage("C#")
        val Go: Language = createLanguage("Go")
        val Groovy: Language = createLanguage("Groovy")
        val HCL: Language = createLanguage("HCL")
        val HTML: Language = createLanguage("HTML")
        val JSON: Language = createLanguage("JSON")
        val Java: Language = createLanguage("Java")
        val JavaScript: Language = createLanguage("JavaScript")
        val Jupyter: Language = createLanguage("Jupyter")
        val Kotlin: Language = createLanguage("Kotlin")
        val KotlinScript: Language = createLanguage("KotlinScript")
        val Markdown: Language = createLanguage("Markdown")
        val PHP: Language = createLanguage("PHP")
        val Python: Language = createLanguage("Python")
        val Ruby: Language = createLanguage("Ruby")
        val Rust: Language = createLanguage("Rust")
        val Scala: Language = createLanguage("Scala")
        val Shell: Language = createLanguage("Shell")
        val Swift: Language = createLanguage("Swift")
        val TOML: Language = createLanguage("TOML")
        val TypeScript: Language = createLanguage("TypeScript")
        val XML: Language = createLanguage("XML")
        val YAML: Language = createLanguage("YAML")
        /**
         * Unknown is registered like the rest, so findByNameOrUnknown("Unknown") finds it
         * directly.
         */
        val Unknown: Language = createLanguage("Unknown")

        // The lower-case names that most callers read; JvmName keeps their getters apart from the others.
        @get:JvmName("goLowercase") val go: Language get() = Go
        @get:JvmName("javaLowercase") val java: Language get() = Java
        @get:JvmName("javaScriptLowercase") val javaScript: Language get() = JavaScript
        @get:JvmName("jupyterLowercase") val jupyter: Language get() = Jupyter
        @get:JvmName("kotlinLowercase") val kotlin: Language get() = Kotlin
        @get:JvmName("kotlinScriptLowercase") val kotlinScript: Language get() = KotlinScript
        @get:JvmName("pythonLowercase") val python: Language get() = Python
        @get:JvmName("rustLowercase") val rust: Language get() = Rust
        @get:JvmName("typeScriptLowercase") val typeScript: Language get() = TypeScript
        @get:JvmName("unknownLowercase") val unknown: Language get() = Unknown
    }
}
