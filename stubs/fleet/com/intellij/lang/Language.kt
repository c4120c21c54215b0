// Stand-in for fleet.com.intellij.lang.Language: a language with an id, a base language and its registered dialects.
package fleet.com.intellij.lang

/** A language named [id], derived from [baseLanguage] when given. */
open class Language(val baseLanguage: Language?, val id: String, vararg mimeTypes: String) {
    constructor(id: String, vararg mimeTypes: String) : this(null, id, *mimeTypes)

    val mimeTypes: List<String> = mimeTypes.toList()
    private val dialects = mutableListOf<Language>()

    open fun isCaseSensitive(): Boolean = false

    fun getDialects(): List<Language> = dialects.toList()

    open fun registerDialect(language: Language) {
        dialects.add(language)
    }

    open fun unregisterDialect(language: Language) {
        dialects.remove(language)
    }

    init {
        registered.add(this)
    }

    override fun toString(): String = "Language: $id"

    companion object {
        private val registered = java.util.concurrent.CopyOnWriteArrayList<Language>()

        /** Every language made so far. */
        @JvmStatic
        fun getRegisteredLanguages(): Collection<Language> = registered.toList()
    }
}
